/*
 * Gives each sign-in and sign-up screen a FragmentId and a link to its host activity, which must
 * implement FragmentInteractionListener. onAttach casts the context to that interface and onDetach
 * clears it, so the listener is non-null only while the fragment is attached.
 */
package com.torvarel.fragments.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

/**
 * Base of the sign-in and sign-up screens hosted by SignInSignUpActivity.
 */
public abstract class SignInSignUpBaseFragment extends Fragment {
    // Root view inflated by the fragment, reused across view recreation
    protected ViewGroup root;
    protected FragmentInteractionListener interactionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here, at attach, with a message
            // naming the context.
            interactionListener = (FragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    /**
     * Each subclass returns its own constant, for example SIGN_IN_SIGN_UP_HOME_FRAGMENT for the
     * tab screen.
     */
    public abstract FragmentId getFragmentId();

    public interface FragmentInteractionListener {
        void launchSignInSignUpHomeFragment();

        void launchTermsAndConditionFragment();

        void launchForgotPasswordFragment();
    }

    public enum FragmentId {
        SIGN_IN_SIGN_UP_HOME_FRAGMENT,
        LOGIN_FRAGMENT,
        REGISTRATION_FRAGMENT,
        FORGOT_PASSWORD_FRAGMENT,
        TERMS_AND_CONDITION_FRAGMENT
    }
}
