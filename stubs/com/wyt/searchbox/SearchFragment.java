// Stand-in for com.wyt.searchbox.SearchFragment, a search dialog library no package registry
// serves. A small working dialog with the members MainActivity calls: a one-line text field whose
// search action hands the typed key to the listener and closes.
package com.wyt.searchbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

public class SearchFragment extends DialogFragment {

    public interface IOnSearchClickListener {
        void OnSearchClick(String keyword);
    }

    private IOnSearchClickListener listener;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    public void setOnSearchClickListener(IOnSearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText editText = new EditText(requireContext());
        editText.setSingleLine();
        editText.setMinEms(12);
        editText.setHint("搜索应用名称");
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            // A fragment restored by the system has no listener; it then only closes.
            if (listener != null) {
                listener.OnSearchClick(v.getText().toString());
            }
            dismiss();
            return true;
        });
        return editText;
    }
}
