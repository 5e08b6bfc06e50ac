package app.sdk.presenter.ui.points;

/** Callbacks of the points shop screens. */
public interface PointsShopCallbacks {

    /** A goods item was exchanged. */
    interface ExchangeCallback {
        void onExchange();
    }
}
