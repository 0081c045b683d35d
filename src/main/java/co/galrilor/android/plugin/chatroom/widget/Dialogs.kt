package co.galrilor.android.plugin.chatroom.widget

import android.app.AlertDialog
import android.content.Context
import co.galrilor.android.plugin.chatroom.bean.ButtonBtnBean

fun Context.askBaseDialog(content: String, title: String = "提示", cancelText: String? = null, cancelFunc: (() -> Unit)? = null,
                          okText: String? = null, okFunc: () -> Unit = {}) {
    AlertDialog.Builder(this).setTitle(title).setMessage(content)
            .setNegativeButton(cancelText ?: "取消") { _, _ -> cancelFunc?.invoke() }
            .setPositiveButton(okText ?: "确定") { _, _ -> okFunc() }
            .show()
}

fun Context.askBottomList(items: MutableList<ButtonBtnBean>) {
    AlertDialog.Builder(this).setItems(items.map { it.name }.toTypedArray()) { _, i -> items[i].func() }.show()
}

fun Context.askBanUnlockDialog(onOk: () -> Unit) = askBaseDialog("确定解除限制吗?") { onOk() }

fun Context.askMoreDialog(showwanfa: () -> Unit, jumptrend: () -> Unit) =
        askBottomList(mutableListOf(ButtonBtnBean { name = "玩法说明"; func = showwanfa }, ButtonBtnBean { name = "走势图"; func = jumptrend }))

fun Context.askWanFaDetailDialog(fanli: String, shuoming: String) {
    AlertDialog.Builder(this).setTitle("玩法说明").setMessage("返利: $fanli\n$shuoming").setPositiveButton("确定", null).show()
}
