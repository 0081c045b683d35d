/*
 * Unit tests of pure helpers that need no server: the bet builder that splits selected balls into
 * a BuyInfo by play, the odds and ball-string helpers, TalkingInfo's ban flags, RedBagBean's
 * labels and colours, UploadFile's media types and CountRequestBody's progress callback.
 * Robolectric supplies Color and the main looper.
 */
package co.galrilor.android.plugin.chatroom

import android.graphics.Color
import android.os.Looper
import co.galrilor.android.plugin.chatroom.bean.BuyInfo
import co.galrilor.android.plugin.chatroom.bean.SelectBall
import co.galrilor.android.plugin.chatroom.bean.SingModel
import co.galrilor.android.plugin.chatroom.bean.TalkingInfo
import co.galrilor.android.plugin.chatroom.message.RedBagBean
import co.galrilor.android.plugin.chatroom.utils.CountRequestBody
import co.galrilor.android.plugin.chatroom.utils.UploadFile
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.BallCommitCreator
import unnamed.fatchBall2String
import unnamed.getBalls
import unnamed.getCommitPeilv

@RunWith(RobolectricTestRunner::class)
class LogicTest {
    /**
     * BallCommitCreator hands its BuyInfo to a callback, and info is read as soon as the call
     * returns. A result delivered later, or never, leaves null.
     */
    private fun bet(js_tag: String, playId: Int, vararg balls: SelectBall, size: Int = 1, mask: Int = -1, sing: SingModel? = null): BuyInfo? {
        var info: BuyInfo? = null
        balls.toList().BallCommitCreator(js_tag, "5", "快三", "玩法", playId, "1001", "2", size, { info = it }, mask, sing)
        return info
    }

    @Test
    fun ballCommitCreatorSplitsByPlay() {
        // mode 0: one bet of lottoSize units
        val one = bet("k3", 2, SelectBall("1 2", "1 2", "二不同", "1.9"), size = 3)!!
        assertEquals("[\"2#2#1+2\"]", one.data)
        assertEquals(1, one.chatList.size)
        assertEquals(6.0, one.chatList[0].price, 0.0)
        // A size of 3 gives a single entry whose zhushu is 3.
        assertEquals(3, one.chatList[0].zhushu)
        assertEquals("【二不同(<font color='#E33939'>1,2</font>)】", one.chatList[0].xiangqing)
        // mode 1: one bet a ball, each with its own odds
        val each = bet("k3", 1, SelectBall("大 小", "大 小", "和值", "1.9 2.1"))!!
        assertEquals("[\"1#2#大\",\"1#2#小\"]", each.data)
        assertEquals(listOf("1.9", "2.1"), each.chatList.map { it.peilv })
        // mode 2: one bet a combination (lhc 26 takes 2 of 3)
        val comb = bet("lhc", 26, SelectBall("01 02 03", "01 02 03", "二中二", "60"))!!
        // Taking 2 of 3 balls gives C(3,2) = 3 entries, in input order.
        assertEquals(listOf("01 02", "01 03", "02 03"), comb.chatList.map { it.balls })
        // the mask goes into data and balls for the plays that take it
        val masked = bet("11x5", 29, SelectBall("01 02", "01 02", "前二", "9"), mask = 3)!!
        // The mask, 3, comes before the balls both in data and in the balls text.
        assertEquals("[\"29#2#3+01+02\"]", masked.data)
        assertEquals("3 01 02", masked.chatList[0].balls)
        // bets typed by hand: one a separated entry
        val typed = bet("k3", 2, SelectBall("", "", "", ""), sing = SingModel("1 2, ,3 4", "1.9"))!!
        // The entries are split on commas, the blank entry " " is dropped, and spaces inside an
        // entry become "|".
        assertEquals(listOf("1|2", "3|4"), typed.chatList.map { it.balls })
        // An unknown js_tag never calls back, so bet returns null.
        assertNull(bet("unknown", 1, SelectBall("1", "1", "t", "1")))
    }

    @Test
    fun betHelpers() {
        // Index 1 picks the second odds. Index 5 is out of range and falls back to the first. Null
        // gives "0.0", while an empty string stays empty.
        assertEquals("2.1", getCommitPeilv("1.9 2.1", 1))
        assertEquals("1.9", getCommitPeilv("1.9 2.1", 5))
        assertEquals("0.0", getCommitPeilv(null, 0))
        assertEquals("", getCommitPeilv("", 0))
        // The mask is put in front for ssc 41, but not for ssc 57 or lhc 22. A mask of -1 is never
        // added.
        assertEquals("7 1 2", getBalls("ssc", 41, "1 2", 7))
        assertEquals("1 2", getBalls("ssc", 57, "1 2", 7))
        assertEquals("1 2", getBalls("lhc", 22, "1 2", 7))
        assertEquals("1 2 3", getBalls("ssc", 79, "1 2 3", -1))
        assertEquals("\"5#2#7+1+2+3\"", "1 2 3".fatchBall2String(5, "2", 7))
        // When no mask argument is given, nothing is added before the balls.
        assertEquals("\"5#2#1+2+3\"", "1 2 3".fatchBall2String(5, "2"))
    }

    @Test
    fun talkingInfoBanRules() {
        // chatroom_ban_list starts as [0, 1].
        val user = TalkingInfo(chatroom_ban_list = mutableListOf(0, 1), vip_type_list = mutableListOf(1))
        assertTrue(user.isTalkOn())
        assertFalse(user.isTalkOn(vip = false))
        assertTrue(user.isPicOn())
        assertFalse(user.isGiftOn())
        val admin = TalkingInfo(admin = 1, chatroom_ban_list = mutableListOf(1, 1, 1, 1))
        assertFalse(admin.isTalkOn())
        // An admin gets true for isTouzhuOn even though every entry in the ban list is 1.
        assertTrue(admin.isTouzhuOn())
        // the user list is written where it is long enough, else the room list
        user.setBan(true, 1, false)
        assertFalse(user.isPicOn())
        user.chatroom_user_ban_list = mutableListOf(0, 0, 0)
        // The user list now has three entries, which is long enough. The earlier call changed the
        // room list to [0, 0], and this call leaves it alone.
        user.setBan(true, 2, true)
        assertTrue(user.isGiftOn())
        assertEquals(listOf(0, 0), user.chatroom_ban_list)
    }

    @Test
    fun redBagBeanTexts() {
        assertEquals("领取红包", RedBagBean(stat = 0).statusText())
        assertEquals("已过期", RedBagBean(stat = 3).statusText())
        // A default RedBagBean gives empty status text.
        assertEquals("", RedBagBean().statusText())
        assertEquals(Color.parseColor("#FFFE9B3E"), RedBagBean(stat = 0).bubbleColor())
        // Status 2 has the same colour with alpha BB instead of FF.
        assertEquals(Color.parseColor("#BBFE9B3E"), RedBagBean(stat = 2).bubbleColor())
        assertEquals("固定红包", RedBagBean(type = 1).typeText())
        assertEquals("拼手气红包", RedBagBean(type = 2).typeText())
    }

    @Test
    fun uploadMediaTypes() = with(UploadFile) {
        assertEquals("image/png", "a.png".name2MediaType().toString())
        assertEquals("image/jpeg", "a.jpe".name2MediaType().toString())
        // Extension matching is case-sensitive, so "PNG" falls back to octet-stream.
        assertEquals("application/octet-stream", "a.PNG".name2MediaType().toString())
    }

    @Test
    fun countRequestBodyReportsProgress() {
        val seen = mutableListOf<Pair<Long, Long>>()
        val body = CountRequestBody(RequestBody.create(MediaType.parse("text/plain"), "0123456789")) { cur, total -> seen += cur to total }
        val sink = Buffer()
        body.writeTo(sink)
        // Progress callbacks may be posted to the main looper. Idling runs them before last() is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0123456789", sink.readUtf8())
        // The last report is 10 of 10, the full length of the ten-character body.
        assertEquals(10L to 10L, seen.last())
    }
}
