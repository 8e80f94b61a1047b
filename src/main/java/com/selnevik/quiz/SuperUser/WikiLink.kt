package com.selnevik.quiz.SuperUser

/** One row of databases/wikilinks.csv: a question's cloud id and its Wikipedia links in five languages. */
class WikiLink {
    var cloudId = 0L
    var spanishLink = ""
    var frenchLink = ""
    var portugueseLink = ""
    var russianLink = ""
    var italianLink = ""

    /** The link for a language code; English, German and unknown codes have none (""). */
    fun getLink(language: String): String = when (language) {
        "spa" -> spanishLink
        "fra" -> frenchLink
        "por" -> portugueseLink
        "rus" -> russianLink
        "ita" -> italianLink
        else -> ""
    }
}
