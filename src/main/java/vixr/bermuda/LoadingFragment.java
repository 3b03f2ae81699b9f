/*
 * Plays a looping loading animation on the activity's loading icon. onCreateView loads four
 * animation resources into animationSet and makes this fragment the listener of each one.
 * startLoadingAnimation starts a 500 ms scale animation that changes nothing on screen. Each time
 * an animation ends, onAnimationEnd starts the next one in the list, cycling through all four in
 * order. animIndex, guarded by the animationSet lock, starts at -1, and while it stays -1
 * onAnimationEnd returns without starting anything.
 */
package vixr.bermuda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class LoadingFragment extends Fragment implements Animation.AnimationListener {

    public MainActivity mainActivity = null;

    public ImageView loadingIcon;

    public int animIndex = -1;
    /**
     * Serves only as an ordered list and a lock: the loop starts each animation on its own and
     * never runs the set as a whole.
     */
    public final AnimationSet animationSet = new AnimationSet(true);

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Takes the same lock as startLoadingAnimation, so the index reset there and the advance
        // here cannot interleave.
        synchronized (animationSet)
        {
            if (animIndex == -1)
                return;

            animation = animationSet.getAnimations().get(animIndex);
            // Wraps around: with four animations the index runs 0, 1, 2, 3, 0, so loading_up
            // follows loading_inflate.
            animIndex = (animIndex + 1) % animationSet.getAnimations().size();
            loadingIcon.startAnimation(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_loading, container, false);

        // Cleared first so that a re-created view does not append a second copy of the four
        // animations.
        animationSet.getAnimations().clear();
        Animation a = AnimationUtils.loadAnimation(mainActivity, R.anim.loading_up);
        a.setAnimationListener(this);
        animationSet.addAnimation(a);
        a = AnimationUtils.loadAnimation(mainActivity, R.anim.loading_down);
        a.setAnimationListener(this);
        animationSet.addAnimation(a);
        a = AnimationUtils.loadAnimation(mainActivity, R.anim.loading_deflate);
        a.setAnimationListener(this);
        animationSet.addAnimation(a);
        a = AnimationUtils.loadAnimation(mainActivity, R.anim.loading_inflate);
        a.setAnimationListener(this);
        animationSet.addAnimation(a);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    public void startLoadingAnimation()
    {
        // Found through the activity's view tree, so that tree must contain the icon when this is
        // called.
        loadingIcon = (ImageView) mainActivity.findViewById(R.id.loadingIconView);

        synchronized (animationSet)
        {
            animIndex = 0;
            // Scaling from 1 to 1 changes nothing on screen; this animation only acts as a 500 ms
            // delay whose end starts the animation at index 0.
            Animation animation = new ScaleAnimation(1, 1, 1, 1);
            animation.setAnimationListener(LoadingFragment.this);
            animation.setDuration(500);
            loadingIcon.startAnimation(animation);
        }
    }

}
