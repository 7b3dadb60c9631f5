/*
 * Stores one list of actions per selection key and returns a list by key, or a randomly chosen
 * list when asked. All instances share one static Random.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Maps selection keys to lists of actions; the key "randomAction" picks the actions of a random key.
 * @param <T> key type for group selection
 */
public class ActionSelector<T> extends LayoutElementDescription {

    private static Random random = new Random();

    private Map<T, List<AveActionDescription>> actions2 = new HashMap<T, List<AveActionDescription>>();

    public List<AveActionDescription> getActions(T aGroupSelected) {
        List<AveActionDescription> retValue = null;
        // A null argument throws NullPointerException here, before any map lookup is made.
        if (aGroupSelected.equals("randomAction")) {
            // With no entries the random branch returns null, just as an unknown key does in the
            // else branch.
            if (actions2.size() > 0) {
                // Copying the keys into a list gives index access. With three keys, nextInt(3)
                // yields 0, 1 or 2, and that key's list is returned.
                List<T> allKey = new ArrayList<T>(actions2.keySet());
                T randomType = allKey.get(random.nextInt(actions2.size()));
                retValue = actions2.get(randomType);
            }
        } else {
            retValue = actions2.get(aGroupSelected);
        }
        return retValue;
    }

    public void putActions(T aGroupType, List<AveActionDescription> aActions) {
        actions2.put(aGroupType, aActions);
    }

    public void putAllActions(Map<T, List<AveActionDescription>> aActions) {
        actions2.putAll(aActions);
    }
}
