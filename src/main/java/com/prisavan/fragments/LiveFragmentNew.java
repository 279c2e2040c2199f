/*
 * Tab page that inflates the shared empty layout and nothing else.
 */
package com.prisavan.fragments;

import androidx.fragment.app.Fragment;

import com.tfking_erjian.R;

/**
 * 页签（空白内容）
 */
public class LiveFragmentNew extends Fragment {
    public LiveFragmentNew() {
        super(R.layout.fragment_empty);
    }
}
