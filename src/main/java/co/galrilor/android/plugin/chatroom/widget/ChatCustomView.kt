package co.galrilor.android.plugin.chatroom.widget

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.internals.AnkoInternals

//左边气泡
inline fun ViewManager.baseChatLeftView(b: ChatBuilder, ctx: Context = AnkoInternals.getContext(this), theme: Int = 0, init: ChatBaseLeftView.() -> Unit) = ankoView({ ChatBaseLeftView(ctx, b) }, theme, init)
//右边气泡
inline fun ViewManager.baseChatRightView(b: ChatBuilder, ctx: Context = AnkoInternals.getContext(this), theme: Int = 0, init: ChatBaseRightView.() -> Unit) = ankoView({ ChatBaseRightView(ctx, b) }, theme, init)
//红包
inline fun ViewManager.redBagView(ctx: Context = AnkoInternals.getContext(this), theme: Int = 0, init: ChatRedBagView.() -> Unit) = ankoView({ ChatRedBagView(ctx) }, theme, init)
//乐透游戏
inline fun ViewManager.lotteView(ctx: Context = AnkoInternals.getContext(this), theme: Int = 0, init: ChatLotteView.() -> Unit) = ankoView({ ChatLotteView(ctx) }, theme, init)
