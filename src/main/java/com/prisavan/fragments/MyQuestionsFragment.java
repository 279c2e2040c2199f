/*
 * Empty-layout page whose factory stores the caller's boolean under the "flag" argument key.
 * Fragment arguments are restored when the system recreates the fragment.
 */
package com.prisavan.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tfking_erjian.R;

/**
 * 我的题库页签（空白内容）
 */
public class MyQuestionsFragment extends Fragment {
    public MyQuestionsFragment() {
        super(R.layout.fragment_empty);
    }

    public static MyQuestionsFragment newInstance(boolean flag) {
        MyQuestionsFragment fragment = new MyQuestionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }
}
