package net.selvobex.lk.vena.reword.sub_page.sevice.issue.bean

/** A service question: its title and answer (`description`). */
class IssueBean(val title: String?, val description: String?, val question_id: String)
