package net.selvobex.lk.vena.reword.sub_page.sevice.issue.bean

/** An opened search result, kept as a history tag; its toString is the tag's key. */
data class IssueSearchBean(val title: String?, val question_id: String)
