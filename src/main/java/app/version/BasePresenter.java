package app.version;

/**
 * Base of the presenters and views: released when their screen is destroyed.
 */
public interface BasePresenter {

    void onDestroy();
}
