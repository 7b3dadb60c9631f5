/*
 * Edits a list in place so that a window of it comes to match a new list, reporting each
 * single-item step to a RecyclerView.AdapterDataObserver. AdapterNotifier is such an observer,
 * turning those callbacks into the matching notify calls on an adapter. With it, applyDiff can
 * drive an adapter directly when the caller's list is that adapter's data. Items are matched only
 * by equals.
 */
package com.ralvavan.storekit.view.recyclerview;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ListDiffer {
    public static class AdapterNotifier extends RecyclerView.AdapterDataObserver {

        private RecyclerView.Adapter adapter;

        public AdapterNotifier(@NonNull RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // A count of 1 goes to the single-item notify method and larger counts to the range
            // version; the inserted and removed callbacks below do the same.
            if (itemCount == 1) {
                adapter.notifyItemChanged(positionStart);
            } else {
                adapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount == 1) {
                adapter.notifyItemInserted(positionStart);
            } else {
                adapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount == 1) {
                adapter.notifyItemRemoved(positionStart);
            } else {
                adapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // applyDiff always passes a count of 1, and only the two positions are forwarded.
            adapter.notifyItemMoved(fromPosition, toPosition);
        }
    }

    public static <T> void applyDiff(RecyclerView.AdapterDataObserver adapter, List<T> currentList, List<T> newList, int start, int end) {
        // Copies are made so the removals below leave the caller's lists alone; removeAll drops
        // every equal occurrence. E.g. window [A, B, C] and new list [A, C, D] give eliminated [B]
        // and added [D].
        List<T> oldSubList = new ArrayList<>(currentList.subList(start, end));
        List<T> eliminatedItems = new ArrayList<>(oldSubList);
        List<T> addedItems = new ArrayList<>(newList);

        eliminatedItems.removeAll(newList);
        addedItems.removeAll(oldSubList);

        // Each loop step pairs the i-th eliminated item with the i-th added one; whatever is left
        // on either side becomes inserts or removes.
        int changeEventsCount = Math.max(addedItems.size(), eliminatedItems.size());

        for (int i = 0; i < changeEventsCount; ++i) {
            int replacedIndex = -1;

            if (eliminatedItems.size() > i) {
                replacedIndex = oldSubList.indexOf(eliminatedItems.get(i));
            }

            // REPLACE, one eliminated item by one added item

            if (replacedIndex >= 0 && addedItems.size() > i) {
                T item = addedItems.get(i);
                // In the example, B at window index 1 becomes D, giving [A, D, C], reported as a
                // change at 1. oldSubList is updated too, so later indexOf lookups see the edit.
                currentList.set(start + replacedIndex, item);
                oldSubList.set(replacedIndex, item);
                adapter.onItemRangeChanged(start + replacedIndex, 1);
            }

            // INSERT, more added than eliminated

            else if (replacedIndex < 0 && addedItems.size() > i) {
                T insertedItem = addedItems.get(i);
                // The insert goes where the item sits in newList, clamped to the end of
                // currentList.
                int index = newList.indexOf(insertedItem);

                currentList.add(Math.min(start + index, currentList.size()), insertedItem);
                adapter.onItemRangeInserted(start + index, 1);
            }

            // REMOVE, more eliminated than added

            else if (replacedIndex >= 0 && addedItems.size() <= i) {
                currentList.remove(start + replacedIndex);
                oldSubList.remove(replacedIndex);
                adapter.onItemRangeRemoved(start + replacedIndex, 1);
            }
        }

        // MOVE

        List<Point> moves = new ArrayList<>(oldSubList.size());
        // Walks the positions, pulling each new-list item to position i and recording a move. In
        // the example, i = 1 finds D where C belongs, so C moves from 2 to 1, giving [A, C, D] and
        // recording (2, 1). Moves are reported only after the walk ends.
        for (int i = 0; i < newList.size() && i < currentList.size(); ++i) {
            T item = newList.get(i);
            if (!item.equals(currentList.get(i))) {
                int from = currentList.indexOf(item);
                if (from >= 0) {
                    currentList.remove(from);
                }
                currentList.add(Math.min(i, currentList.size()), item);

                moves.add(new Point(from, i));
            }
        }

        for (Point move : moves) {
            adapter.onItemRangeMoved(move.x, move.y, 1);
        }
    }
}
