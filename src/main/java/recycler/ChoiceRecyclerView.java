/*
 * Adds checked states by adapter position, kept in a sparse array. setItemChecked updates the
 * array and any visible row that implements Checkable, and it can ask the adapter to rebind. Rows
 * attached later take their state from the array in onChildAttachedToWindow. getCheckedItems maps
 * checked positions back to items through a RecyclerAdapter.
 */
package recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with ListView-like choice modes (0 none, 1 single, 2 multiple) and checked states.
 */
public class ChoiceRecyclerView extends RecyclerView {
    /**
     * 0 ignores every check call, 1 keeps at most one position checked, and any other value allows
     * several.
     */
    public int choiceMode;
    /**
     * Only checked positions are stored, because unchecking deletes the key, so size() equals the
     * checked count.
     */
    public final SparseBooleanArray checkedStates = new SparseBooleanArray();

    public ChoiceRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * Only the stored states are dropped; rows already on screen keep their checked look.
     */
    public void clearChoices() {
        checkedStates.clear();
    }

    public void setItemChecked(int position, boolean checked, boolean notify) {
        if (choiceMode == 0) {
            return;
        }
        // In single mode a new check first unchecks every stored position. For example, checking 5
        // while 2 is checked leaves only 5.
        if (choiceMode == 1 && checked) {
            for (int i = 0; i < checkedStates.size(); i++) {
                int oldPosition = checkedStates.keyAt(i);
                // Off-screen rows give null here and pick up their state from the array when
                // attached again.
                ViewHolder oldHolder = findViewHolderForAdapterPosition(oldPosition);
                if (oldHolder != null && oldHolder.itemView instanceof Checkable) {
                    ((Checkable) oldHolder.itemView).setChecked(false);
                }
                if (notify && getAdapter() != null) {
                    getAdapter().notifyItemChanged(oldPosition);
                }
            }
            checkedStates.clear();
        }
        if (checked) {
            checkedStates.put(position, true);
        } else {
            checkedStates.delete(position);
        }
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView instanceof Checkable) {
            ((Checkable) holder.itemView).setChecked(checked);
        }
        if (notify && getAdapter() != null) {
            getAdapter().notifyItemChanged(position);
        }
    }

    public boolean isItemChecked(int position) {
        return checkedStates.get(position);
    }

    public int getCheckedItemCount() {
        return checkedStates.size();
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return checkedStates;
    }

    public List<Object> getCheckedItems() {
        List<Object> checked = new ArrayList<>();
        Adapter adapter = getAdapter();
        for (int i = 0; i < checkedStates.size(); i++) {
            // Only a RecyclerAdapter can map positions to items, so with any other adapter the
            // list stays empty.
            if (checkedStates.valueAt(i) && adapter instanceof RecyclerAdapter) {
                checked.add(((RecyclerAdapter) adapter).getItem(checkedStates.keyAt(i)));
            }
        }
        return checked;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // A position not in the array reads as false, so the row shows unchecked.
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checkedStates.get(getChildAdapterPosition(child)));
        }
    }
}
