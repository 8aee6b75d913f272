/*
 * A token input field whose tokens are MedicineHistory objects. Each selected item is shown as a
 * chip inflated from the medicine_token layout and labeled with its generic product name.
 */
package com.torvarel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.model.MedicineHistory;
import com.tokenautocomplete.TokenCompleteTextView;

public class MedicineCompletionView extends TokenCompleteTextView<MedicineHistory> {

    public MedicineCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(MedicineHistory medicineHistory) {
        LayoutInflater l = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only so the layout params resolve. With false, the view is not
        // attached to the parent, and the token view handles its own placement.
        TextView view = (TextView) l.inflate(R.layout.medicine_token, (ViewGroup) getParent(), false);
        view.setText(medicineHistory.getGenericProductName());
        return view;
    }

    @Override
    protected MedicineHistory defaultObject(String completionText) {
        // Typed text that matches no suggestion yields null instead of a new MedicineHistory built
        // from the text.
        return null;
    }
}
