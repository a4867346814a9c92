/*
 * Edit panel for the verse, the Bible version and the content shown in ImageViewerActivity.
 * newInstance packs a VerseModel into arguments. onCreateView rebuilds a fresh VerseModel from
 * them, fills three text fields, and only then attaches one watcher per field, each given this
 * fragment. setData updates the stored model from outside.
 */
package com.evvano.bibleverseart.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.model.VerseModel;
import com.evvano.bibleverseart.ui.activity.ImageViewerActivity;
import com.rey.material.widget.EditText;

import unnamed.TextBibleVersionWatcher;
import unnamed.TextContentWatcher;
import unnamed.TextVerseWatcher;

public class TextFragment extends Fragment {
    public static final String TAG = "TextFragment";
    public View rootView;
    public VerseModel verseModel;
    public ImageViewerActivity imageViewerActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.imageViewerActivity = (ImageViewerActivity) this.getActivity();
    }

    public static TextFragment newInstance(VerseModel verseModel) {
        TextFragment customFragment = new TextFragment();
        // With a null model no arguments are set, and onCreateView leaves all three fields empty.
        if (verseModel != null) {
            Bundle args = new Bundle();
            args.putString("verse", verseModel.verse);
            args.putString("bible_version", verseModel.bible_version);
            args.putString("content", verseModel.content);
            customFragment.setArguments(args);
        }
        return customFragment;
    }

    public TextFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.text_fragment, container, false);

        // Each time the view is created, the model is rebuilt from the arguments. Values stored
        // through setData on an earlier model are replaced.
        verseModel = new VerseModel();
        Bundle args = getArguments();
        if (args != null) {
            verseModel = new VerseModel();
            verseModel.verse = args.getString("verse");
            verseModel.bible_version = args.getString("bible_version");
            verseModel.content = args.getString("content");
        }

        EditText txtContent = rootView.findViewById(R.id.txtContent);
        EditText txtVerse = rootView.findViewById(R.id.txtVerse);
        EditText txtBibleVersion = rootView.findViewById(R.id.txtBibleVersion);
        // The texts are set before the watchers are attached below, so these first values do not
        // reach the watchers.
        txtVerse.setText(verseModel.verse);
        txtContent.setText(verseModel.content);
        txtBibleVersion.setText(verseModel.bible_version);
        txtContent.addTextChangedListener(new TextContentWatcher(this));
        txtVerse.addTextChangedListener(new TextVerseWatcher(this));
        txtBibleVersion.addTextChangedListener(new TextBibleVersionWatcher(this));
        return rootView;
    }

    /**
     * If no model exists yet, meaning the view has not been created, the model is filled from the
     * arguments and the three parameters are not used. Otherwise the parameters overwrite the
     * model's fields.
     */
    public void setData(String content, String verse, String bible_version) {
        if (verseModel == null) {
            verseModel = new VerseModel();
            Bundle args = getArguments();
            if (args != null) {
                verseModel.verse = args.getString("verse");
                verseModel.bible_version = args.getString("bible_version");
                verseModel.content = args.getString("content");
            }
        } else {
            verseModel.verse = verse;
            verseModel.bible_version = bible_version;
            verseModel.content = content;
        }
    }
}
