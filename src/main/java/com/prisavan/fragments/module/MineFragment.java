/*
 * Tab page built only from the shared empty layout resource.
 */
package com.prisavan.fragments.module;

import androidx.fragment.app.Fragment;

import com.tfking_erjian.R;

/**
 * 页签（空白内容）
 */
public class MineFragment extends Fragment {
    public MineFragment() {
        super(R.layout.fragment_empty);
    }
}
