package net.selvobex.lk.vena.reword.sub_page.sevice.issue.bean

/** One page of questions (`/serviceQuestionList`), or the matches of a search. */
class IssueBeanList(val list: List<IssueBean>?)
