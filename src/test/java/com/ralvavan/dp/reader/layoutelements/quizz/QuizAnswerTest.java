/*
 * Builds quiz question descriptions directly with the setters the quiz parser uses, then checks
 * the answer lookup and the interaction map for a choice question and a free-text question.
 * question only sets the type through setStyle; each test adds its own values.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.model.layoutelements.StyledTextLayoutElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/**
 * Quiz family: the answer check and the TinCan interaction the quiz elements report, from the
 * question's description as the quiz parser fills it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizAnswerTest {

    private static StyledTextLayoutElement question(String type) {
        StyledTextLayoutElement description = new StyledTextLayoutElement();
        description.setStyle(type);
        return description;
    }

    @Test
    public void aTypedChoiceIsMatchedWithoutCaseAndReportedAsChoices() {
        StyledTextLayoutElement description = question("multichoice");
        // The third argument marks the correct choice: Paris true, Lyon false, which is why only
        // Paris appears in responsePattern.
        description.putStyleValueWithFlag("Paris", "Paris", true);
        description.putStyleValue("score", "2");
        description.putStyleValueWithFlag("Lyon", "Lyon", false);
        // With caseSensitive 0 the lowercase key paris matches Paris; lyon is not found because
        // Lyon is not flagged correct.
        description.putStyleValue("caseSensitive", "0");
        description.putStyleValue("checkAccents", "1");

        assertTrue(description.hasStyleKey("paris"));
        assertFalse(description.hasStyleKey("lyon"));

        Map<String, Object> interactions = description.getInteractions();
        assertEquals("EDUCATION_INTERACTION_MULTICHOICES", interactions.get("EDUCATION_INTERACTION_TYPE_SOURCE"));
        // Choices keep their insertion order and leave out the score and setting keys put between
        // them.
        assertEquals(Arrays.asList("Paris", "Lyon"), interactions.get("choices"));
        assertEquals(Arrays.asList("Paris"), interactions.get("responsePattern"));
    }

    @Test
    public void aFreeTextQuestionIsReportedAsFillIn() {
        StyledTextLayoutElement description = question("freeText");
        description.putStyleValue("defaultText", "Your answer");

        assertEquals("Your answer", description.getStyleFamily());
        assertEquals("EDUCATION_INTERACTION_FILLIN", description.getInteractions().get("EDUCATION_INTERACTION_TYPE_SOURCE"));
    }
}
