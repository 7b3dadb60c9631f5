/*
 * Holds a trigger's data: an action name, an info record, a condition expression, and a triggered
 * flag that starts false. It exposes only getters.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class TriggerDescription extends LayoutElementDescription {

    private boolean triggered = false;
    private String actionName;
    private TriggerInfo info;
    private TriggerCondition condition;

    public String getActionName() {
        return actionName;
    }

    public TriggerInfo getInfo() {
        return info;
    }

    /**
     * Static nested, so TriggerInfo and TriggerCondition can be created without a
     * TriggerDescription. Their fields are private with getters only: index reads 0 and the others
     * null after plain construction.
     */
    public static class TriggerInfo {

        private String key;
        private int index;
        private String value;
        private String label;

        public String getKey() {
            return key;
        }

        public int getIndex() {
            return index;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }

    public static class TriggerCondition {

        private String expression;

        public String getExpression() {
            return expression;
        }
    }

    public TriggerCondition getCondition() {
        return condition;
    }

    public boolean isTriggered() {
        return triggered;
    }
}
