// Stand-in for android-gif-drawable (pl.droidsonroids.gif.AnimationListener): told when a GIF
// finishes a loop.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
