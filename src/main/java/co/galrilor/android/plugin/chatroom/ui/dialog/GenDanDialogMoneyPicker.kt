/*
 * Fills the amount field with a preset from moneyList and moves the cursor to its end. The index
 * is rowIndex plus colIndex, so row 2, column 1 reads entry 3.
 */
package co.galrilor.android.plugin.chatroom.ui.dialog

import android.view.View

import kotlinx.coroutines.experimental.CoroutineScope

class GenDanDialogMoneyPicker(private val rowIndex: Int, private val colIndex: Int, private val dip4: Int, val dialog: GenDanDialog) {
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        dialog.moneyEd.setText( dialog.moneyList[rowIndex + colIndex])
        dialog.moneyEd.setSelection(dialog.moneyList[rowIndex + colIndex].length)
    }

}
