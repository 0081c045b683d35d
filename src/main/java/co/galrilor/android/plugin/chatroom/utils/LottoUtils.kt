package co.galrilor.android.plugin.chatroom.utils

import co.galrilor.android.plugin.chatroom.bean.Prev

object Combination {
    /** Calls cb with each choice of m indices out of 0 until n, in ascending order. */
    fun allCombination(n: Int, m: Int, cb: (IntArray) -> Unit) {
        if (m <= 0 || m > n) return
        val idx = IntArray(m) { it }
        while (true) {
            cb(idx.copyOf())
            var i = m - 1
            while (i >= 0 && idx[i] == n - m + i) i--
            if (i < 0) return
            idx[i]++
            for (j in i + 1 until m) idx[j] = idx[j - 1] + 1
        }
    }
}

object CommonUtils {
    /** How many numbers of cur's draw the older draw also had. */
    fun congHao(cur: Prev, older: Prev): Int {
        val old = older.balls.split(" ", ",").filter { it.isNotEmpty() }.toSet()
        return cur.balls.split(" ", ",").filter { it.isNotEmpty() }.distinct().count { it in old }
    }
}

/** The draws that have a result, or null when none has. */
fun MutableList<Prev>.dataBuild(): MutableList<Prev>? = filter { it.balls.isNotEmpty() }.toMutableList().takeIf { it.isNotEmpty() }
