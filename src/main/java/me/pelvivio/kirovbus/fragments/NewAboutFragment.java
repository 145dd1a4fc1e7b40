/*
 * Gives the about screen its content by inflating new_about_fragment without attaching it, since
 * the fragment manager adds the view to the container itself. Once the activity exists it obtains
 * a NewAboutViewModel scoped to this fragment.
 */
package me.pelvivio.kirovbus.fragments;

import android.arch.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.pelvivio.kirovbus.R;

/**
 * The about screen's content.
 */
public class NewAboutFragment extends Fragment {

    private NewAboutViewModel mViewModel;

    public static NewAboutFragment newInstance() {
        return new NewAboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_about_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // NewInstanceFactory builds the view model through its no-argument constructor, and the
        // provider keeps one instance per fragment scope.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(NewAboutViewModel.class);
    }
}
