/*
 * Builds one editor per simple field of sRef, walking from its class up through each superclass
 * short of Object. Checkboxes are used for booleans and text boxes for numbers and strings.
 * Pressing Apply parses each editor back into its field, runs sRefresher and closes the screen.
 * The fields and editors lists are parallel, so index i of one belongs to index i of the other.
 * Both statics must be set before the activity starts, and sRef must stay the same object until
 * Apply runs.
 */
package com.ralvavan.utils.debug;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen that edits an object in place: the caller sets sRef (the object) and sRefresher
 * (run after the changes are applied) before starting it. Each field of the object of a simple
 * type (boolean, number, String) gets an editor; "Apply" writes them back and runs sRefresher.
 */
public class ModelEditor extends Activity {

    /** The object to edit. */
    public static Object sRef;

    /** Run after the changes are applied, to show them. */
    public static Runnable sRefresher;

    /**
     * Only fields that received an editor are added, in the same call that adds the editor, so
     * apply can pair them by index.
     */
    private final List<Field> fields = new ArrayList<Field>();
    private final List<View> editors = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        if (sRef != null) {
            // The walk stops at Object or null, so fields inherited from superclasses are editable
            // as well. A field name shared by a subclass and a superclass gets two editors.
            for (Class<?> type = sRef.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    // Static and final fields are skipped because writing them would not change
                    // this object's own state, or could not be done.
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || !isSimple(field.getType())) {
                        continue;
                    }
                    // This lets private and protected fields be read and written by reflection.
                    field.setAccessible(true);
                    addEditor(column, field);
                }
            }
        }
        Button apply = new Button(this);
        apply.setText("Apply");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        column.addView(apply);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    /**
     * Only the primitive types and String listed here qualify. Boxed types such as Integer are
     * skipped.
     */
    private static boolean isSimple(Class<?> type) {
        return type == boolean.class || type == int.class || type == long.class || type == float.class
                || type == double.class || type == String.class;
    }

    private void addEditor(LinearLayout column, Field field) {
        try {
            Object value = field.get(sRef);
            View editor;
            if (field.getType() == boolean.class) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(field.getName());
                // A primitive boolean field comes back from get as a non-null Boolean, so the
                // unboxing cannot meet null.
                checkBox.setChecked((Boolean) value);
                editor = checkBox;
            } else {
                TextView label = new TextView(this);
                label.setText(field.getName());
                // The label is added before the editor, so each name sits above its box. Booleans
                // get none, because the checkbox carries the name.
                column.addView(label);
                EditText text = new EditText(this);
                // Only a String field can be null here. It shows as an empty box, and Apply writes
                // it back as "" rather than null.
                text.setText(value == null ? "" : String.valueOf(value));
                if (field.getType() != String.class) {
                    // The keyboard allows a sign and a decimal point even for int and long fields.
                    // A value such as "1.5" then fails to parse in apply, and that field keeps its
                    // old value.
                    text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
                editor = text;
            }
            column.addView(editor);
            fields.add(field);
            editors.add(editor);
        } catch (IllegalAccessException e) {
            // not editable: left out
        }
    }

    /**
     * Each field is written on its own, so a bad entry leaves only that field unchanged. For
     * example, an empty box for an int field throws NumberFormatException and is skipped while the
     * rest are still written.
     */
    private void apply() {
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            View editor = editors.get(i);
            try {
                Class<?> type = field.getType();
                if (type == boolean.class) {
                    field.setBoolean(sRef, ((CheckBox) editor).isChecked());
                } else {
                    String text = ((EditText) editor).getText().toString();
                    if (type == String.class) {
                        field.set(sRef, text);
                    } else if (type == int.class) {
                        field.setInt(sRef, Integer.parseInt(text));
                    } else if (type == long.class) {
                        field.setLong(sRef, Long.parseLong(text));
                    } else if (type == float.class) {
                        field.setFloat(sRef, Float.parseFloat(text));
                    } else if (type == double.class) {
                        field.setDouble(sRef, Double.parseDouble(text));
                    }
                }
            } catch (IllegalAccessException | NumberFormatException e) {
                // an unreadable value keeps the field as it was
            }
        }
        // The refresher runs after every field has been written, so it sees all of the changes
        // together.
        if (sRefresher != null) {
            sRefresher.run();
        }
        finish();
    }
}
