// Stand-in for the maker's MVP library (not served): an activity that holds its presenter.
package co.galrilor.ui.tocleanmvp.base;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {
    public P mPresenter;
}
