package co.galrilor.android.plugin.chatroom.ui.play

/** The parts of str between separators, empty ones kept, so that parallel lists stay aligned. */
fun calcCommArr(str: String, separator: String): List<String> = str.split(separator)
