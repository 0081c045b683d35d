/*
 * Builds, in code with Anko, a dialog that shows one entry of a Boardcast1's list. It has a title,
 * an issue countdown line, a block of detail rows, an amount field with a confirm button, and a
 * grid of preset amounts. setData loads the entry, fills the rows and amount, and passes the game
 * tag to a CpLogTimerPresenter. That presenter is started in onStart and torn down in onStop, and
 * it reports back through freshTimerView, which stores the current issue and lock flag and redraws
 * the countdown. Clicks on close, confirm and the preset cells go to separate listener classes
 * that are given this dialog.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import co.galrilor.android.plugin.chatroom.R
import co.galrilor.android.plugin.chatroom.conf.setGlideOssBgDrawble
import co.galrilor.android.plugin.chatroom.getTimeDownString
import co.galrilor.android.plugin.chatroom.message.Boardcast1
import co.galrilor.android.plugin.chatroom.setFromHtml
import co.galrilor.android.plugin.chatroom.ui.ChatRoomActivity
import co.galrilor.android.plugin.chatroom.ui.CpLogTimerMVP
import co.galrilor.android.plugin.chatroom.ui.CpLogTimerPresenter
import co.galrilor.android.plugin.chatroom.widget.Colors
import co.galrilor.android.plugin.chatroom.widget.setBg
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageView
import org.jetbrains.anko.lines
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Uses the LoadingDialog style and acts as the view side of CpLogTimerMVP for the presenter
 * created at the end of init.
 */
class GenDanDialog(val activity: ChatRoomActivity) : Dialog(activity, R.style.LoadingDialog), CpLogTimerMVP.V {

    /**
     * Position in mData.list last shown by setData; stays 0 until then.
     */
    internal var gendanIndex: Int = 0
    /**
     * Null until setData is first called.
     */
    internal var mData: Boardcast1? = null

    private lateinit var titleTv: TextView
    private lateinit var tvTimeDown: TextView
    private lateinit var infoLayout: LinearLayout
    internal lateinit var moneyEd: EditText

    /**
     * Preset amounts laid out as a grid; with eight entries and a step of 4 this gives two rows.
     */
    internal val moneyList = mutableListOf("50", "100", "200", "500", "800", "1000", "2000", "3000")

    private var mCpTimerPresenter: CpLogTimerPresenter? = null

    private val step = 4
    /**
     * Starts locked; freshTimerView replaces it with whatever lock flag the presenter reports.
     */
    internal var isLock = true
    /**
     * Stays empty until the timer reports a real issue, because the placeholder "--" is stored as
     * "".
     */
    internal var currQiShu = ""

    /**
     * Property initializers run before the init block, so GenDanDialogGendanAction receives this
     * dialog before any of its views exist.
     */
    val gendan: (String) -> Unit = GenDanDialogGendanAction(this)

    init {
        val contentView = LinearLayout(activity).apply {
            // Shared 4dp spacing unit; several sizes below are multiples of it.
            val padding = dip(4)
            setBg(strokeColor = 0xe3e3e3.opaque)
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                leftMargin = dip(30)
                rightMargin = leftMargin
            }
            verticalLayout {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                setPadding(dip(15), dip(10), dip(15), dip(20))
                relativeLayout {
                    titleTv = textView {
                        textSize = 20f
                        textColor = Color.BLACK
                        text = ""
                    }.lparams { centerInParent() }
                    imageView {
                        setGlideOssBgDrawble("/close.png", R.mipmap.close)
                        setImageResource(R.mipmap.close)

                        // The close icon's click handling is delegated to
                        // GenDanDialogDismissListener, built with the spacing unit and this
                        // dialog.
                        setOnClickListener(GenDanDialogDismissListener(padding, this@GenDanDialog))
                    }.lparams(dip(18), dip(18)) {
                        alignParentRight()
                        topMargin = dip(10)
                        alignParentTop()
                    }
                }

                // Starts with the "--" placeholder and countdown -1, the same text setData
                // restores before new timer data arrives.
                tvTimeDown = textView() {
                    setFromHtml(this, "第 -- 期截止时间：<font color='#E33939'> ${getTimeDownString(-1)} </font>")
                    gravity = Gravity.CENTER
                    textSize = 14f
                }.lparams {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = dip(10)
                }

                view {
                    backgroundResource = R.drawable.dash
                }.lparams(matchParent, dip(5)) {
                    topMargin = dip(4)
                }

                // Left empty here; setData fills it through createInfoTV each time an entry is
                // loaded.
                infoLayout = verticalLayout {
                }.lparams {
                    topMargin = dip(15)
                    bottomMargin = topMargin
                    rightMargin = padding
                    leftMargin = rightMargin
                }


                linearLayout {

                    textView {
                        textSize = 16f
                        textColor = Color.BLACK
                        text = "跟单金额"
                    }.lparams {
                        rightMargin = padding
                        leftMargin = rightMargin
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    // Digits-only single-line field; setData writes the entry's per_price into it.
                    moneyEd = editText {
                        textColor = Colors.default_red
                        gravity = Gravity.CENTER
                        textSize = 16f
                        lines = 1
                        setBg(strokeColor = 0xe3e3e3.opaque, strokeW = 1)
                        maxWidth = dip(100)
                        inputType = InputType.TYPE_CLASS_NUMBER
                        setText("")
                    }.lparams {
                        // Nine units, that is 36dp tall; weight 1 lets the field take the row's
                        // spare width, capped by maxWidth at 100dp.
                        height = padding * 9
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }

                    textView {
                        textSize = 16f
                        textColor = Color.BLACK
                        text = "元"
                    }.lparams {
                        leftMargin = padding
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = leftMargin
                    }

                    // The confirm button's click handling is delegated to
                    // GenDanDialogConfirmListener, which is given the spacing unit and this
                    // dialog.
                    textView {
                        textColor = Colors.white
                        gravity = Gravity.CENTER
                        setBg(Colors.default_red, 0xe3e3e3.opaque)
                        text = "确认跟单"
                    }.lparams(dip(70), dip(30)) {
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = padding
                    }.setOnClickListener(GenDanDialogConfirmListener(padding, this@GenDanDialog))
                }

                // one row of preset amounts per `step` entries
                // i is the start index of a row (0, then 4 with eight amounts); every row reads
                // `step` entries from there, so moneyList's size must be a multiple of `step` or
                // the last row indexes past the end.
                for (i in 0..moneyList.size - 1 step step) {
                    linearLayout {

                        // Each cell shows moneyList[j + i]; for example i = 4, j = 1 gives "￥800".
                        for (j in 0..step - 1) {
                            textView {
                                gravity = Gravity.CENTER
                                textSize = 16f

                                setPadding(padding, padding, padding, padding)
                                minWidth = dip(60)
                                minHeight = padding * 8
                                setBg(strokeColor = 0xe3e3e3.opaque)
                                setText("￥" + moneyList[j + i])
                                // A new GenDanDialogMoneyPicker is built on each click with the
                                // row start i, the column j and the spacing unit, then called with
                                // this cell and the clicked view.
                                onClick { v ->
                                    GenDanDialogMoneyPicker(i, j, padding, this@GenDanDialog)(this, v)
                                }
                            }.lparams {
                                weight = 1f
                                margin = dip(5)
                            }
                        }
                    }.lparams {
                        // Only the first row gets extra space above it: 2 units, or 8dp.
                        if (i == 0) {
                            topMargin = padding * 2
                        }

                        gravity = Gravity.CENTER_HORIZONTAL
                        leftMargin = padding
                        rightMargin = leftMargin
                    }
                }

            }

        }

        setContentView(contentView)

        // The presenter is created last, after tvTimeDown exists, because its callbacks write to
        // that view.
        mCpTimerPresenter = CpLogTimerPresenter(this)
    }

    /**
     * Reports the dialog as active only while it is showing.
     */
    override fun isActive(): Boolean = isShowing

    override fun needGetKj(flag: Boolean) {

    }

    /**
     * Stores the issue and lock state, then redraws the countdown line from the issue text and the
     * remaining count.
     */
    override fun freshTimerView(qishu: String, lock: Boolean, cnt: Long) {
        // For example, the call in setData with "--" leaves currQiShu empty while the text still
        // shows "--".
        currQiShu = if (qishu == "--") "" else qishu
        isLock = lock
        // The fields are assigned on the calling thread, but the view update is posted to the UI
        // thread so the method can be called from any thread.
        context.runOnUiThread {
            setFromHtml(
                tvTimeDown,
                "第 ${qishu} 期 截止时间：<font color='#E33939'> ${getTimeDownString(cnt)} </font>"
            )
        }
    }

    /**
     * The index must be within data.list whenever the list is non-empty, because each row reads
     * data.list[index].
     */
    fun setData(gameTag : String,data: Boardcast1, index: Int) {
        // Resets the countdown to the placeholder and locks the dialog until the presenter reports
        // the new game's issue.
        freshTimerView("--", true, -1)
        mData = data
        gendanIndex = index
        titleTv.setText(data.gameName)
        moneyEd.setSelection(moneyEd.text.length)
        // Removes rows left from the previous entry so they never pile up across calls.
        infoLayout.removeAllViews()

        // With an empty list no rows are added, and moneyEd keeps whatever text it already had.
        if (data.list.isNotEmpty()) {
            moneyEd.setText("${data.list[index].per_price}")
            createInfoTV("投注玩法 <font color='#e33939'>${data.list[index].wanfa}</font>")
            // The bet detail row is allowed 3 lines; the other rows use the default of 1.
            createInfoTV("投注详情 <font color='#e33939'>${data.list[index].xiangqing}</font>", 3)
            createInfoTV("投注注数 <font color='#e33939'>${data.list[index].zhushu}</font>")
            createInfoTV("投注金额 <font color='#e33939'>${data.list[index].price}</font>")
        }
        // Runs even for an empty list, so the timer always follows the given game tag.
        mCpTimerPresenter?.changeLottoTag(gameTag)
    }

    /**
     * Adds one HTML-formatted row to infoLayout, so rows appear in the order they are created.
     */
    private fun createInfoTV(textStr: String, maxLine: Int = 1) {
        TextView(activity).apply {
            setPadding(0, dip(4), 0, dip(4))
            setFromHtml(
                this,
               textStr
            )
            setMaxLines(maxLine)
            infoLayout.addView(this)
        }
    }


    fun setTimeDown() {
        // Forwards to the presenter's czKjTimer; it does nothing until the presenter exists.
        mCpTimerPresenter?.czKjTimer()
    }

    override fun onStart() {
        super.onStart()
        mCpTimerPresenter?.onStart()
    }


    override fun onStop() {
        // The presenter is torn down before the dialog's own stop handling runs.
        mCpTimerPresenter?.onDestory()
        super.onStop()
    }


}
