// Stand-in for the maker's MVP library (not served): the presenter and view contracts.
package co.galrilor.ui.tocleanmvp.base

interface BasePresenter {
    fun start()
    fun onDestory()
}

interface BaseView<T> {
    fun setPresenter(presenter: T?)
    fun isActive(): Boolean
}
