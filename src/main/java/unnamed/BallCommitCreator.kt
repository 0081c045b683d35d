/*
 * Turns a player's selected balls into a bet order. BallCommitCreator picks a mask code and a
 * split mode for each lottery tag and play id, then hands them to ball2CommitList. That function
 * builds two things: a bracketed data string of quoted playid#price#balls entries, and a list of
 * CommitSubmitBean chat rows. It passes both to the back callback as one BuyInfo. getCommitPeilv,
 * getBalls, fatchBall2String and format2Plus format the odds, the balls field and each data entry.
 * Nothing is kept between calls.
 */
package unnamed

import co.galrilor.android.plugin.chatroom.bean.BuyInfo
import co.galrilor.android.plugin.chatroom.bean.CommitSubmitBean
import co.galrilor.android.plugin.chatroom.bean.SelectBall
import co.galrilor.android.plugin.chatroom.bean.SingModel
import co.galrilor.android.plugin.chatroom.ui.play.calcCommArr
import co.galrilor.android.plugin.chatroom.utils.Combination
import co.galrilor.android.plugin.chatroom.config_singleTag
import co.galrilor.android.plugin.chatroom.setXqColor

/**
 * Maps js_tag and mPlayId to the mask and modelFlag that ball2CommitList expects. maskCode is
 * forwarded only for the listed play ids; every other id gets -1, which fatchBall2String treats as
 * no mask. A js_tag that matches no branch calls nothing, so back is never invoked.
 */
fun List<SelectBall>.BallCommitCreator(js_tag: String, mGameId: String, mGameName: String, mWanfa: String, mPlayId: Int, mQishu: String, mPrice: String, lottoSize: Int, back:(BuyInfo)->Unit,maskCode: Int = -1, singModel: SingModel? = null) {
    when (js_tag) {

        //快三
        "k3" -> {
            // modelFlag 1 splits every selection into one bet per ball, while 0 sends all
            // selections as a single combined bet.
            val modelFlag: Int = when (mPlayId) {
                1, 6, 7, 12, 14, 15 -> 1
                else -> 0
            }
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, -1, modelFlag, back, singModel)
        }

        //过关投注
        "tzyx" -> {
            // The named arguments leave mask at -1 and singModel null, so this tag always takes
            // the per-ball path and never the typed-text path.
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, modelFlag = 1, back = back)
        }

        //11选5
        "11x5" -> {
            // Used only on the modelFlag 0 path. For play 54 it turns "01|02" into "01 02", which
            // fatchBall2String then writes as "01+02".
            fun singDeal1(str: String): String {
                var ret = str
                when (mPlayId) {
                    54 -> ret = ret.replace("|", " ")
                }
                return ret
            }
            // The mask goes through only for plays 29 and 52, the same 11x5 plays for which
            // getBalls prefixes the balls field.
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, if (mPlayId == 29 || mPlayId == 52) maskCode else -1, when (mPlayId) {
                56, 57 -> 1
                else -> 0
            }, back, singModel, singDeal = ::singDeal1)
        }

        //快乐扑克
        "xypk" -> {
            // No singModel is passed for this tag, so typed-in text is ignored and only play 1 is
            // split per ball.
            val modelFlag: Int = when (mPlayId) {
                1 -> 1
                else -> 0
            }
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, -1, modelFlag, back)
        }

        //pk牛牛
        "pkniuniu" -> {
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, modelFlag = 1, back = back)
        }

        //六合彩
        "lhc" -> {
            // The in-range branch is tested first, so plays 22 to 35 take the combination path
            // (2), which relies on dealM for its group size.
            val modelFlag: Int = when (mPlayId) {
                in 22..35 -> {
                    2
                }
                1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 36 -> {
                    1
                }
                else -> {
                    0
                }
            }

            // Returns the group size m. For 22..25 it is mPlayId % 20 (22 gives 2, 25 gives 5);
            // for 26..29 it is mPlayId % 24 (27 gives 3). Plays 30..31 give 3, 32..34 give 2 and
            // 35 gives 4. Other ids give 0, but only 22..35 reach modelFlag 2.
            fun dealM(): Int {
                var ret = 0
                if (mPlayId !in 22..25) {
                    if (mPlayId in 26..29) {
                        ret = mPlayId % 24
                    } else if (mPlayId in 30..31) {
                        ret = 3
                    } else if (mPlayId in 32..34) {
                        ret = 2
                    } else if (mPlayId == 35) {
                        ret = 4
                    }
                } else {
                    ret = mPlayId % 20
                }
                return ret
            }
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, -1, modelFlag, back, singModel, dealM = ::dealM)
        }

        //qxc
        "qxc" -> {
            // getBalls has no qxc branch, so here the mask reaches only the data string and not
            // the balls field of the chat row.
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, when (mPlayId) {
                1, 2, 3, 4, 8 -> maskCode
                else -> -1
            }, when (mPlayId) {
                7 -> 1
                else -> 0
            }, back)
        }

        //pc蛋蛋
        "pcdd" -> {
            val modelFlag: Int = when (mPlayId) {
                1, 3 -> 1
                else -> 0
            }
            // Play 6 gets the mask, and getBalls also prefixes the mask to the balls field for
            // pcdd play 6.
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, if (mPlayId == 6) maskCode else -1, modelFlag, back, singModel)
        }

        //pk10
        "pk10" -> {
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, when (mPlayId) {
                6, 10, 14, 15 -> maskCode
                else -> -1
            }, when (mPlayId) {
                7 -> 1
                else -> 0
            }, back, singModel)
        }

        //ssc
        "ssc" -> {
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, when (mPlayId) {
                // All of these ids carry the mask into the data string, but getBalls prefixes it
                // to the balls field only for play 41.
                41, 57, 59, 60, 62, 63, 65, 66, 68, 71, 72, 74, 75, 76, 77 -> maskCode
                else -> -1
            }, when (mPlayId) {
                18, 32, 78, 114, 128, 129, 131 -> 1
                else -> 0
            }, back, singModel)
        }

        //福彩3D
        "3d" -> {
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, when (mPlayId) {
                12 -> maskCode
                else -> -1
            }, when (mPlayId) {
                3, 6, 7, 26, 27 -> 1
                else -> 0
            }, back, singModel)
        }

        //xync
        "xync" -> {
            // xync passes no singModel, so it never takes the typed-text path.
            ball2CommitList(js_tag, mGameId, mGameName, mWanfa, mPlayId, mQishu, mPrice, lottoSize, when (mPlayId) {
                1 -> maskCode
                else -> -1
            }, when (mPlayId) {
                2, 3, 4, 5, 6, 7, 8, 9 -> 1
                else -> 0
            }, back)
        }
    }
}

/**
 * Builds one BuyInfo and passes it to back. A non-null singModel takes precedence over modelFlag
 * and mask. Otherwise modelFlag 0 makes one multi-bet entry, 1 makes one entry per ball, and 2
 * makes one entry per group of m balls. With no singModel, a modelFlag outside 0..2 builds nothing
 * and back is not called.
 */
fun List<SelectBall>.ball2CommitList(js_tag: String, mGameId: String, mGameName: String, mWanfa: String, mPlayId: Int, mQishu: String, mPrice: String, lottoSize: Int, mask: Int = -1, modelFlag: Int = 0, back:(BuyInfo)->Unit,singModel: SingModel? = null, singDeal: (String)->String = {str->str},dealM: ()->Int={ 0 } ) {
    if (singModel != null) {
        var dataStr = ""
        val list = ArrayList<CommitSubmitBean>()
        // Each trimmed, non-empty piece of the typed text becomes its own one-bet row. Spaces
        // become "|" in balls and "," in the detail, and the data entry is written without a mask.
        calcCommArr(singModel.edText, config_singleTag).forEach {
            val mit = it.trim()
            if (mit.isNotEmpty()) {
                val bStr = mit.replace(" ", "|")
                if (dataStr.isNotEmpty()) dataStr += ","
                dataStr += bStr.fatchBall2String(mPlayId, mPrice)
                list.add(CommitSubmitBean {
                    gameName = mGameName
                    wanfa = mWanfa
                    qishu = mQishu
                    gameid = Integer.parseInt(mGameId)
                    playid = mPlayId
                    per_price = mPrice.toDouble()
                    price = per_price
                    zhushu = 1
                    balls = bStr
                    peilv = singModel.peilv
                    xiangqing = "【" + mWanfa + "(" + bStr.replace("|",",").setXqColor() + ")】"
                })
            }
        }
        // If the text held only blank pieces, back is not called at all.
        if (dataStr.isNotEmpty()) {
            back(BuyInfo {
                playid = mPlayId
                qishu = mQishu
                gameid = mGameId
                data = "[$dataStr]"
                chatList = list
            })
        }
    } else {
        if (modelFlag == 0) { //号码直选
            val ballStr = StringBuffer()
            val xqStr = StringBuffer()
            var pl = ""
            forEach { select ->
                if (!ballStr.isBlank()) ballStr.append(" ")
                ballStr.append(singDeal(select.ballIn))
                // A detail that already contains "(" is taken as it is. Otherwise it is wrapped as
                // title(items), with spaces turned into commas and then colored.
                if (select.xqIn.contains("(")) {
                    xqStr.append(select.xqIn)
                } else {
                    xqStr.append(select.titleIn + "(" + select.xqIn.replace(" ", ",").setXqColor() + ")")
                }

                // pl is overwritten on each selection, so the odds come from the last selection's
                // string, taking its first space-separated value.
                pl = getCommitPeilv(select.peilvIn,0) // 直选只有一注，只取第一注的赔率
            }
            // Example: balls "01 02", play 3, price "2" and mask 5 give ["3#2#5+01+02"], with each
            // entry in double quotes.
            val dataStr = "[" + ballStr.toString().trim().fatchBall2String(mPlayId, mPrice, mask) + "]"
            back(BuyInfo {
                playid = mPlayId
                qishu = mQishu
                gameid = mGameId
                data = dataStr
                chatList = arrayListOf(
                        CommitSubmitBean {
                            gameName = mGameName
                            wanfa = mWanfa
                            qishu = mQishu
                            gameid = Integer.parseInt(mGameId)
                            playid = mPlayId
                            per_price = mPrice.toDouble()
                            // The total is the unit price times lottoSize, so "2" with 5 bets
                            // gives 10.0. mPrice and mGameId must parse as numbers, or the parse
                            // throws.
                            price = mPrice.toDouble() * lottoSize
                            zhushu = lottoSize
                            balls = getBalls(js_tag, playid, ballStr.toString().trim(), mask)
                            peilv = pl
                            xiangqing = "【" + xqStr.toString().replace("|", ",").trim() + "】"
                        })
            })
        } else if (modelFlag == 1) {// 无复式前提，转单
            var dataStr = ""
            val list = ArrayList<CommitSubmitBean>()
            forEach { select ->
                val ball = select.ballIn.trim()
                val xq = select.xqIn.trim()
                val pl = select.peilvIn.trim()
                val isVerLine = ball.contains("|")
                val kuoHao = select.xqIn.contains("(")// 详情项里是否有括号
                if (ball.isNotEmpty()) {
                    kotlin.run {
                        // Balls, detail and odds of one selection are split on the same separator
                        // and read by the same index i. So xqIn and peilvIn need at least as many
                        // pieces as ballIn.
                        val xqArr = calcCommArr(xq, if (isVerLine) "|" else " ")
                        val plArr = calcCommArr(pl, if (isVerLine) "|" else " ")
                        calcCommArr(ball, if (isVerLine) "|" else " ").forEachIndexed{ i,b->
                            if (dataStr.isNotEmpty()) dataStr += ","
                            dataStr += b.fatchBall2String(mPlayId, mPrice, mask)
                            list.add(CommitSubmitBean {
                                gameName = mGameName
                                wanfa = mWanfa
                                qishu = mQishu
                                gameid = Integer.parseInt(mGameId)
                                playid = mPlayId
                                per_price = mPrice.toDouble()
                                price = per_price
                                zhushu = 1
                                peilv = getCommitPeilv(plArr[i],i)
                                balls = getBalls(js_tag, playid, b, mask)
                                // kuoHao decides whether the detail piece is used raw or wrapped
                                // in parentheses and colored.
                                xiangqing = "【" + select.titleIn + " " + (if (kuoHao) xqArr[i] else "(" + xqArr[i].setXqColor() + ")") + "】"
                            })
                        }

                    }
                }
            }
            // Unlike the typed-text path, back is called even when no selection had balls, with
            // data "[]".
            back(BuyInfo {
                playid = mPlayId
                qishu = mQishu
                gameid = mGameId
                data = "[$dataStr]"
                chatList = list
            })
        } else if (modelFlag == 2) {
            val ballArr = arrayListOf<String>()
            val xqArr = arrayListOf<String>()
            var peilv : String? = null
            forEach { select ->
                val ball = select.ballIn.trim()
                val xq = select.xqIn.trim()
                // Like modelFlag 0, the odds string kept is the last selection's, and every group
                // uses its first value.
                peilv = select.peilvIn
                val isVerLine = ball.contains("|")
                ballArr.addAll(calcCommArr(ball, if (isVerLine) "|" else " "))
                xqArr.addAll(calcCommArr(xq, if (isVerLine) "|" else " "))
            }
            val list = ArrayList<CommitSubmitBean>()
            var dataStr = ""
            // m comes from dealM; the default dealM gives 0.
            val m = dealM()
            // 每个m选组合拆成一注
            Combination.allCombination(ballArr.size, m) { arr ->
                var b = ""
                var x = ""
                // Only the first m indices of arr are read. Each group's balls are joined with
                // spaces and its details with commas.
                for (j in 0 until m) {
                    if (b.isNotEmpty()) b += " "
                    b += ballArr[arr[j]]
                    if (x.isNotEmpty()) x += ","
                    x += xqArr[arr[j]]
                }
                if (dataStr.isNotEmpty()) dataStr += ","
                dataStr += b.fatchBall2String(mPlayId, mPrice, mask)
                list.add(CommitSubmitBean {
                    gameName = mGameName
                    wanfa = mWanfa
                    qishu = mQishu
                    gameid = Integer.parseInt(mGameId)
                    playid = mPlayId
                    per_price = mPrice.toDouble()
                    price = per_price
                    zhushu = 1
                    // balls is set without getBalls, which for lhc would return it unchanged
                    // anyway.
                    balls = b
                    this.peilv = getCommitPeilv(peilv, 0)
                    xiangqing = "【" + mWanfa + "(" + x.setXqColor() + ")】"
                })
            }
            back(BuyInfo {
                playid = mPlayId
                qishu = mQishu
                gameid = mGameId
                data = "[$dataStr]"
                chatList = list
            })
        }
    }
}

/**
 * A null value gives "0.0", and an empty string is returned as it is. A value with an inner space
 * is split on single spaces and the index-th part is returned, falling back to the first part when
 * index is past the end. So "1.9 2.1" gives "2.1" at index 1 and "1.9" at index 3. A value with no
 * inner space comes back untrimmed.
 */
fun getCommitPeilv(peilv :String?,index: Int) :String {
    var ret: String = peilv ?: "0.0"
    if (!peilv.isNullOrEmpty()) {
        if (peilv.trim().contains(" ")) {
            val arr = peilv.trim().split(" ")
            ret = if (index < arr.size) arr[index] else arr[0]
        }
    }
    return ret
}

/**
 * 按玩法为balls字段拼接maskCode
 */
fun getBalls(js_tag: String, playid: Int, ballStr: String, maskCode: Int): String {
    // Only the listed play ids get "mask balls"; for example, pk10 play 6 with mask 3 turns "1 2"
    // into "3 1 2". Every other tag and play returns ballStr unchanged.
    var ret = "" + ballStr
    when (js_tag) {
        "lhc" -> {
            ret = "" + ballStr
        }
        "3d" -> {
            when (playid) {
                12 -> ret = "$maskCode $ballStr"
            }
        }
        "k3" -> {
            ret = "" + ballStr
        }
        "ssc" -> {
            when (playid) {
                41 -> ret = "$maskCode $ballStr"
                57, 63, 72 -> ret = "" + ballStr
                59, 60, 62, 65, 66, 68, 71, 74, 75, 76, 77 -> ret = "" + ballStr
                79 -> ret = "" + ballStr
            }
        }
        "11x5" -> {
            when (playid) {
                29, 52 -> ret = "$maskCode $ballStr"
                54 -> ret = "" + ballStr
            }
        }
        "pcdd" -> {
            when (playid) {
                3 -> ret = "" + ballStr
                6 -> ret = "$maskCode $ballStr"
            }
        }
        "pk10" -> {
            when (playid) {
                6, 10, 14, 15 -> ret = "$maskCode $ballStr"
            }
        }
    }
    return ret
}

fun String.fatchBall2String(playid: Int, price: String, maskCode: Int = -1): String {
    // Wraps the entry in double quotes as playid#price#balls, inserting "mask+" before the balls
    // only when maskCode is not -1. For example, "01 02" with play 3, price "2" and no mask gives
    // "3#2#01+02".
    return "\"$playid#${price}#${if (maskCode != -1) "$maskCode+" else ""}${this.format2Plus()}\""
}

/**
 * 空格转加号
 */
fun String.format2Plus(): String {
    return this.replace(" ", "+")
}
