/*
 * Hosts the sign-in and sign-up flow in a single container view and swaps fragments inside it. On
 * creation it shows the home fragment as the root, with no back-stack entry. The
 * terms-and-conditions and forgot-password screens replace it with slide animations and are pushed
 * onto the back stack under their fragment id names, so Back returns to the screen before. The
 * fragments call these launch methods through the FragmentInteractionListener interface the
 * activity implements. Each launch first checks blnOnStopState, and any exception thrown by a
 * transaction is swallowed.
 */
package com.torvarel.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.torvarel.R;
import com.torvarel.fragments.app.ForgotPasswordFragment;
import com.torvarel.fragments.app.SignInSignUpBaseFragment;
import com.torvarel.fragments.app.SignInSignUpHomeFragment;
import com.torvarel.fragments.app.TermsAndConditionFragment;

public class SignInSignUpActivity extends AppCompatActivity implements SignInSignUpBaseFragment.FragmentInteractionListener {
    /**
     * Guards every fragment transaction here: while true, each launch method returns without
     * changing the screen.
     */
    private boolean blnOnStopState = false;

    /**
     * Starts this activity as the root of a new task and clears any activities already in it, so
     * Back cannot return to the caller.
     */
    public static void startInstanceWithBackStackCleared(Context context) {
        Intent intent = new Intent(context, SignInSignUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * On create state of activity lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_sign_up);
        launchSignInSignUpHomeFragment();
    }

    public void launchSignInSignUpHomeFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // The tag lookup stops a recreated activity, whose fragment manager has already
            // restored the home fragment, from adding a second copy.
            if (fm.findFragmentByTag(SignInSignUpBaseFragment.FragmentId.SIGN_IN_SIGN_UP_HOME_FRAGMENT.name()) == null && !blnOnStopState) {
                SignInSignUpBaseFragment signInSignUpHomeFragment = SignInSignUpHomeFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // No addToBackStack here, so Back from the home screen leaves the activity instead
                // of emptying the container.
                transaction.replace(R.id.container, signInSignUpHomeFragment, SignInSignUpBaseFragment.FragmentId.SIGN_IN_SIGN_UP_HOME_FRAGMENT.name());
                transaction.commit();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * In this method we are launching TermsAndCondition Fragment
     */
    @Override
    public void launchTermsAndConditionFragment() {
        try {
            if (!blnOnStopState) {
                SignInSignUpBaseFragment termsAndConditionFragment = TermsAndConditionFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Enter and exit animations apply when this screen comes in, and the last two
                // apply in reverse when Back pops it.
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);
                // Pushing onto the back stack lets Back pop this fragment and bring back the one
                // it replaced.
                transaction.replace(R.id.container, termsAndConditionFragment, SignInSignUpBaseFragment.FragmentId.TERMS_AND_CONDITION_FRAGMENT.name()).addToBackStack(termsAndConditionFragment.getFragmentId().name());
                transaction.commit();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void launchForgotPasswordFragment() {
        try {
            if (!blnOnStopState) {
                SignInSignUpBaseFragment forgotPasswordFragment = ForgotPasswordFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);
                // As with the terms screen, the back-stack entry lets Back restore the previous
                // fragment.
                transaction.replace(R.id.container, forgotPasswordFragment, SignInSignUpBaseFragment.FragmentId.FORGOT_PASSWORD_FRAGMENT.name()).addToBackStack(forgotPasswordFragment.getFragmentId().name());
                transaction.commit();
            }
        }

        catch (Exception ex) {
        }
    }
}
