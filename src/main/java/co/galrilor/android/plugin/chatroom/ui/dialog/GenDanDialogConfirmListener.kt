/*
 * Checks the follow-bet form when its confirm view is clicked. The amount must be filled in and
 * non-zero, and the current period must be known and unlocked; each failed check shows a short
 * toast and stops there. If every check passes, the bet is placed straight away, or only after a
 * prompt when the loaded data names an older period.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Toast

import co.galrilor.android.plugin.chatroom.widget.askBaseDialog

class GenDanDialogConfirmListener(private val dip4: Int, val dialog: GenDanDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        val money = dialog.moneyEd.text.toString().trim()
        if (money.isEmpty()) {
            Toast.makeText(dialog.activity, "请输入金额", Toast.LENGTH_SHORT).show()
        } else {
            // a trailing decimal point gets a zero so the amount can be parsed
            val moneyString = if ('.' == money[money.length - 1]) {
                money + "0"

            }else{
                money
            }
            // Parsing comes after the padding, so an input of "." becomes ".0" and is turned down
            // here as zero.
            if (moneyString.toDouble() == 0.0) {
                Toast.makeText(dialog.activity, "金额不能0元", Toast.LENGTH_SHORT).show()

            } else {
                if (dialog.currQiShu.isEmpty()) {
                    Toast.makeText(dialog.activity, "当前期数获取失败,请重试！", Toast.LENGTH_SHORT).show()

                } else {
                    if (dialog.isLock) {
                        Toast.makeText(dialog.activity, "当前期数锁定,请选择下一期！", Toast.LENGTH_SHORT).show()

                    } else {
                        // A null mData turns into the text "null", which never equals a period
                        // that was found, so that case always takes the prompt branch.
                        if ("${dialog.mData?.qishu}" == dialog.currQiShu) {
                            dialog.gendan(dialog.currQiShu)
                        } else {
                            // The first callback closes the form, and the second follows the
                            // current period instead of the stopped one.
                            dialog.activity.askBaseDialog(
                                "当前 ${dialog.mData?.qishu} 期已经停止投注\n是否跟单 ${dialog.currQiShu} 期",
                                "提示",
                                null,
                                {
                                    dialog.dismiss()
                                },
                                null,
                                {
                                    dialog.gendan(dialog.currQiShu)
                                }
                            )
                        }
                    }


                }
            }

        }
    }
}
