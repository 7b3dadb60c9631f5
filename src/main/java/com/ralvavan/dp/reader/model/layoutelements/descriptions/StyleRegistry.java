package com.ralvavan.dp.reader.model.layoutelements.descriptions;

/**
 * Singleton registry creating the answer model of a quiz element from its type id: a choice list
 * ("multiChoice", "choices") or a text to type ("textChoice") gives a {@link TextAnswer},
 * "checkboxes" a {@link CheckChoice} and "freeText" a {@link TextPlaceholder}; any other type
 * is taken as a text answer.
 */
public class StyleRegistry {

    private static StyleRegistry instance;

    private StyleRegistry() {
    }

    public static StyleRegistry getInstance() {
        if (instance == null) {
            instance = new StyleRegistry();
        }
        return instance;
    }

    /**
     * Creates a fresh answer model for the given type id (never null).
     */
    public Answerable create(String typeId) {
        if ("checkboxes".equalsIgnoreCase(typeId)) {
            return new CheckChoice(typeId);
        } else if ("freeText".equalsIgnoreCase(typeId)) {
            return new TextPlaceholder(typeId);
        }
        return new TextAnswer(typeId);
    }
}
