package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean

/** The player's message as the server stored it (the answer to /chatSend). */
class ChatAddBean : ChatListBean()
