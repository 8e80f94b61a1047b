/*
 * Drives an activity where a privileged user writes new quiz questions or edits, reviews and
 * reflags existing ones, using a local question database and a quiz server. buildQuestion reads
 * the form into a question and saveAndRoute checks it. openEditor uploads it, and the upload's
 * callback stores it locally before saveQuestion picks the next step. Correction and recheck modes
 * work through lists held on SuperUser, always taking index 0 and dropping it once handled. The
 * flags fromCorrection, correctionLoaded and recheckLoaded steer that routing. onCreate must look
 * up the views before bindButtons runs, since later steps dereference them with !!. The Navigator
 * companion holds helpers that take the activity or context as a parameter: translation,
 * peer-language editing, search and back confirmation.
 */
package com.selnevik.quiz.SuperUser

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.quiz.ui2.ConfirmDialogFragment as ConfirmDialog
import app.quiz.ui2.EditTextDialog as InputDialog
import android.app.AlertDialog
import app.util.AppUtils as Logger
import app.util.SettingsStore as AppConfig
import app.util.AppDatabase as DataSync
import app.util.QuizServerClient as ServerSync
import com.selnevik.quiz.R
import app.quiz.TopicCategory as QuizEnums
import app.quiz.QuizQuestion as Question
import java.util.Calendar

class CreateQuestions : AppCompatActivity() {


    /**
     * These three are shown and wired only in correction mode by setLayoutCorrection; onCreate
     * just looks them up.
     */
    private var translateButton: Button? = null
    private var searchButton: Button? = null
    private var trimButton: Button? = null

    /**
     * Holds the question most recently passed to openEditor, which reads its flags to decide
     * whether the weekly counters move.
     */
    var lastQuestion: Question? = null

    /**
     * Runs when the upload of q reports back. A non-empty result saves q; a failed request may
     * give null. The toast goes through runOnUiThread so this callback can be invoked from any
     * thread.
     */
    private fun resultCallbackFor(q: Question): (Any?) -> Unit = { s ->
        if (Logger.isNonEmpty(s as String?)) {
            // The server answers with the question's cloud id; a new question is stored under it.
            Logger.parseLongOrZero(s).let { if (it > 0) q.cloudId = it }
            saveQuestion(q)
            runOnUiThread { Toast.makeText(this@CreateQuestions, "RESULT: " + s, Toast.LENGTH_SHORT).show() }
        }
    }
    /**
     * True when an existing question is being edited, set from the EDIT extra or by
     * setLayoutCorrection. It makes buildQuestion reuse the loaded question and bindButtons show
     * the review buttons. It also makes saveQuestion finish the activity instead of updating the
     * counter.
     */
    var fromCorrection = false


    /**
     * Cloud id of the question loadQuestionFields looks up in the local database; it comes from
     * the CLOUD_ID extra, the current correction or the current recheck.
     */
    var questionId: Long = 0
    /**
     * The question loaded by loadQuestionFields; the flags and weekly button listeners do nothing
     * while it is null.
     */
    var question: Question? = null
    var flagged = false
    /**
     * The correction at the head of SuperUser.correctionList that is on screen now.
     */
    private var correction: Correction? = null
    /**
     * recheckLoaded and correctionLoaded tell saveQuestion which list to advance after a save;
     * each is set once the matching list is found non-empty.
     */
    var recheckLoaded = false
    /**
     * When true, submitCorrection moves on without sending the recheck to the server;
     * loadNextRecheck resets it to false.
     */
    private var recheckPending = false
    var correctionLoaded = false
    /**
     * Drawn by setLayoutCorrection and appended to the tag proofread sends, so reports from one
     * correction screen share a tag.
     */
    var randomNumber: Int = 0
    

    /**
     * Local question store, opened in onCreate; every load and save in this activity goes through
     * it.
     */
    var database: DataSync? = null
    /**
     * Settings store holding the daily and weekly counters and the weekly question limit.
     */
    private var statsDb: AppConfig? = null

    /**
     * setupMode sets both from the intent and leaves at most one true; buildQuestion checks
     * weeklyMode first.
     */
    private var proMode: Boolean = false
    private var weeklyMode: Boolean = true


    private var questionText: EditText? = null
    private var answerText: EditText? = null
    private var answerTwo: EditText? = null
    private var answerThree: EditText? = null
    private var answerFour: EditText? = null
    private var explanationText: EditText? = null
    private var sourceText: EditText? = null


    private var categoryButton: Button? = null
    private var ratingButton: Button? = null
    private var minRatingButton: Button? = null
    private var maxRatingButton: Button? = null
    private var badButton: Button? = null
    private var triviaButton: Button? = null
    private var proButton: Button? = null
    var flagsButton: Button? = null
    private var weeklyButton: Button? = null
    private var editButton: Button? = null
    private var countText: TextView? = null
    private var hideButton: Button? = null

    /**
     * Key sent with the latest recheck correction; submitCorrection replaces it before each send.
     */
    private var randomKey: String = ""

    /**
     * Returns the first Sunday strictly after date, as yyyy-MM-dd, or an empty string for empty
     * input. It always steps one day first, so a Sunday input gives the Sunday a week later:
     * Sunday plus one is Monday, then six more steps reach Sunday. A Saturday input steps to
     * Sunday and the loop does not run. A Sunday always comes within six more steps, so the bound
     * of seven is never reached.
     */
    private fun nextSundayDate(date: String): String {
        val helper = Logger

        if (!helper.isNonEmpty(date)) return ""

        var oldDate: Calendar = helper.parseCalendar(date, "yyyy-MM-dd", false)
        oldDate.add(Calendar.DATE, 1)

        var days = 0
        while (days <= 7 && !(oldDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            oldDate.add(Calendar.DATE, 1)
            days++
        }

        return helper.formatCalendar(oldDate, "yyyy-MM-dd")
    }

    /**
     * In correction mode the loaded question is reused, so its ids and type carry over. Otherwise
     * a new English question is built, and weekly mode takes precedence over pro.
     */
    private fun buildQuestion(): Question {
        var q: Question? = null

        if (fromCorrection) {
            q = question
        } else {
            q = Question()
            q!!.language = "eng"
            if (weeklyMode) {
                q!!.flags = "weekly"
            } else if (proMode) {
                q!!.setParentLangId(1)
                q!!.flags = "pro"
            }
        }

        // Form text is copied in every mode, so in correction mode the loaded question object
        // itself is overwritten with the edits.
        q!!.setQuestion(questionText!!.getText().toString())
        q!!.setCorrectAnswer(answerText!!.getText().toString())
        q!!.setWrongAnswer1(answerTwo!!.getText().toString())
        q!!.setWrongAnswer2(answerThree!!.getText().toString())
        q!!.setWrongAnswer3(answerFour!!.getText().toString())
        q!!.setCategory(categoryButton!!.getText().toString())

        q!!.setWikiLink(sourceText!!.getText().toString())
        q!!.setSearchText(explanationText!!.getText().toString())
        q!!.setRating(Logger.parseIntOrZero(ratingButton!!.getText().toString()))
        q!!.trimFields()

        return q
    }


    /**
     * Opens a browser translation of the corrected question's text, followed by a blank line and
     * the correction text. The question is looked up by the correction's questionId in the local
     * database, and nothing happens before a correction is loaded.
     */
    private fun translateQuestion() {
        if (correction == null) {
            return
        }

        val corr = correction!!.correctionText
        val countQuestion = database!!.questionByCloudId(correction!!.questionId)
        val textToTranslate = countQuestion!!.question + "\n\n" + corr
        Navigator.openTranslate(this, textToTranslate)
    }

    /**
     * The report is marked handled on the server only for a real correction id. The head of the
     * list is then dropped, because loadNextCorrection always works on index 0, and the next
     * correction is loaded.
     */
    private fun handleCorrection() {
        // When no correction has been loaded yet, the list is left alone and this only starts
        // loadNextCorrection.
        if (correctionLoaded && correction != null) {
            val sync = ServerSync(this)
            if (correction!!.correctionId > 0) sync.markCorrectionHandled(correction!!.correctionId)
            val correctionList = SuperUser.correctionList
            if (correctionList != null) {
                correctionList.removeAt(0)
            }
        }

        loadNextCorrection()
    }

    /**
     * Stores q locally and chooses what follows: the next correction, the next recheck, closing an
     * edit, or refreshing the counter after a new question. It runs on the UI thread because it is
     * called from the upload callback, and its branches change views or finish the activity. A
     * null q does nothing.
     */
    private fun saveQuestion(q: Question?) {
        if (q == null) return

        runOnUiThread {
            database!!.insertOrUpdateQuestion(q)

            if (correctionLoaded) {
                handleCorrection()
            } else if (recheckLoaded) {
                submitCorrection()
            } else {
                if (fromCorrection || flagged) {
                    finish()
                } else {
                    updateCounter()
                }
            }
        }

    }

    /**
     * Ends the current recheck by dropping the head of SuperUser.recheckList and loading the next.
     * Unless recheckPending is set, it first sends the current question to the server with a fresh
     * random key. The next recheck then loads only when the server answers, back on the UI thread.
     */
    private fun submitCorrection() {
        val recheckList = SuperUser.recheckList
        if (recheckList != null) {
            recheckList.removeAt(0)
        }

        val sync = ServerSync(this)

        if (recheckPending) {
            loadNextRecheck()
        } else {
            randomKey = Logger.randomAlphanumeric(180, 180)
            sync.sendCorrection(question, randomKey) { o ->
                Logger.logDebug("ON SUBMIT")
                runOnUiThread { loadNextRecheck() }
            }
        }
    }

    /**
     * Shows the entry at index 0 of SuperUser.correctionList; a null or empty list, or a null
     * entry, finishes the activity.
     */
    private fun loadNextCorrection() {
        val helper = Logger
        helper.logDebug("loadNextCorrection")
        if (SuperUser.correctionList == null) {
            helper.logDebug("loadNextCorrection NULL")
            finish()
            return
        }

        if (SuperUser.correctionList!!.size == 0) {
            helper.logDebug("loadNextCorrection SIZE IS NULL")
            finish()
            return
        }

        // Set before the entry is checked, so handleCorrection below and later saves drop this
        // same head entry.
        correctionLoaded = true

        correction = SuperUser.correctionList!!.get(0)

        if (correction == null) {
            finish()
            return
        } else {
            if (correction!!.questionId <= 0) {
                helper.logDebug("QUESTION ID IS 0 " + correction!!.correctionText)
                // An entry with no question id is skipped: handleCorrection removes it and calls
                // back into this method, so a run of such entries is walked through by recursion.
                handleCorrection()
                return
            }

            helper.logDebug("QUESTIONCORR: " + correction!!.correctionText)

            setLayoutCorrection()
        }

    }

    /**
     * Clears recheckPending first so a later submitCorrection sends again. The recheck's cloudId
     * drives which question is loaded.
     */
    private fun loadNextRecheck() {
        recheckPending = false
        val helper = Logger
        helper.logDebug("loadNextCorrection")
        if (SuperUser.recheckList == null) {
            helper.logDebug("recheckList NULL")
            finish()
            return
        }

        if (SuperUser.recheckList!!.size == 0) {
            helper.logDebug("recheckList SIZE IS NULL")
            finish()
            return
        }

        recheckLoaded = true

        val recheckQuestion = SuperUser.recheckList!!.get(0)

        if (recheckQuestion == null) {
            finish()
            return
        } else {

            // bindButtons runs before the fields load, and the trivia button is relabelled
            // afterwards so the skip listener replaces the one bindButtons may have set.
            bindButtons()

            questionId = recheckQuestion.cloudId

            loadQuestionFields()
            triviaButton!!.text = "    SKIP    "
            triviaButton!!.setOnClickListener { skipRecheck() }
        }

    }

    /**
     * Replaces the question field with the correction's original text, after removing every "
     * Question: " substring and trimming the ends. Does nothing unless a correction is loaded with
     * non-empty original text.
     */
    private fun trimQuestionText() {
        if (!correctionLoaded || correction == null || !Logger.isNonEmpty(correction!!.originalText)) return
        val corrText = correction!!.originalText!!

        val orig = corrText.replace(" Question: ", "")

        // strip leading and trailing characters up to ' '
        val len = orig.length
        var st = 0
        var end = len - 1
        var firstChar: Boolean

        // The scan first moves st right past characters at or below the space character. At the
        // first other character it switches to moving end left, and stops at the next such
        // character. For "  Who? " st stops at 2 and end at 5, giving "Who?"; text of only blanks
        // leaves st past end and an empty result.
        firstChar = false
        while (st <= end) {
            val c = orig[if (firstChar) end else st]
            if (c <= ' ') {
                if (!firstChar) {
                    ++st
                } else {
                    --end
                }
            } else {
                if (!firstChar) {
                    firstChar = true
                } else {
                    break
                }
            }
        }

        val t = orig.subSequence(st, end + 1).toString()

        questionText!!.setText(t)


    }

    /**
     * Moves the question's weekly date to the next Sunday that still has room, then uploads the
     * change, saves it locally and shows the new date. Each pass starts from the previous
     * candidate, so weeks that are full or already hold this category are skipped one by one. If
     * next Sunday already has a question in the same non-General category, canAddWeekly refuses it
     * and the Sunday after is tried.
     */
    private fun extendWeeklyChallenge() {
        if (question == null || !Logger.isNonEmpty(question!!.weeklyChallengeDate)) return
        var newWeeklyChallDate: String? = question!!.weeklyChallengeDate
        do {
            newWeeklyChallDate = nextSundayDate(newWeeklyChallDate!!)
            Logger.logDebug("newWeeklyChallDate " + newWeeklyChallDate)
        } while (!canAddWeekly(question!!.category, newWeeklyChallDate))
        // An empty date stops here with an error toast, before the question is changed.
        if (!Logger.isNonEmpty(newWeeklyChallDate)) {
            Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show()
            return
        }

        question!!.weeklyChallengeDate = newWeeklyChallDate
        updateQuestion(question!!)
        database!!.insertOrUpdateQuestion(question!!)

        weeklyButton!!.text = question!!.weeklyChallengeDate
    }

    /**
     * Uploads q with the same options as updateQuestion and toasts the server's answer; with
     * andFinish the activity closes once that answer arrives.
     */
    private fun submitQuestion(q: Question?, andFinish: Boolean) {
        val sync = ServerSync(this)
        sync.uploadQuestionAsync(q, true, true, false) { s ->
            val result = s as String?
            runOnUiThread { Toast.makeText(this@CreateQuestions, "RESULT " + result, Toast.LENGTH_SHORT).show() }
            if (andFinish) {
                finish()
            }
        }
    }

    /**
     * Uploads q and only toasts the answer; unlike openEditor's callback it neither saves again
     * nor moves on.
     */
    private fun updateQuestion(q: Question) {
        val sync = ServerSync(this)
        sync.uploadQuestionAsync(q, true, true, false) { s ->
            val result = s as String?
            runOnUiThread { Toast.makeText(this@CreateQuestions, "RESULT " + result, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Wires the action buttons for the current mode. It must run after onCreate's view lookups,
     * since it dereferences minRatingButton, flagsButton, weeklyButton and editButton.
     * setLayoutCorrection calls it again after setting fromCorrection, which then shows the bad,
     * trivia and rating-range buttons.
     */
    private fun bindButtons() {
        badButton = findViewById(R.id.btnBad) as Button
        triviaButton = findViewById(R.id.btnTrivia) as Button
        proButton = findViewById(R.id.btnPro) as Button

        if (fromCorrection) {
            badButton!!.visibility = View.VISIBLE
            badButton!!.setOnClickListener { confirmSetBad() }
        }

        if (fromCorrection) {
            triviaButton!!.visibility = View.VISIBLE
            triviaButton!!.setOnClickListener { markTrivia() }
        }


        if (fromCorrection) {
            minRatingButton!!.visibility = View.VISIBLE
            maxRatingButton!!.visibility = View.VISIBLE
        } else {
            minRatingButton!!.visibility = View.GONE
            maxRatingButton!!.visibility = View.GONE
        }

        flagsButton!!.visibility = View.VISIBLE
        // Removes the weekly flag from an English weekly question and offers the pro toggle for
        // any other; a weekly question in another language, or null flags, does nothing.
        flagsButton!!.setOnClickListener {
            if (question != null && question!!.flags != null) {
                if ("weekly" == question!!.flags) {
                    if ("eng" == question!!.language) {
                        removeWeeklyFlag()
                    }
                } else {
                    confirmTogglePro()
                }

            }
        }

        // Postponing is offered only for an English weekly question that has a weekly date.
        weeklyButton!!.setOnClickListener {
            if (question != null && question!!.weeklyChallengeDate != null && "weekly" == question!!.flags && "eng" == question!!.language) {
                postponeWeekly()
            }
        }

        proButton!!.visibility = View.GONE

        if (fromCorrection) {
            if (hideButton != null) hideButton!!.visibility = View.GONE
            editButton!!.visibility = View.VISIBLE
        }

    }


    /**
     * Fetches the question with questionId from the local database and fills the form. A missing
     * question skips the current correction when one is loaded, and otherwise finishes the
     * activity. The edit button then offers the question's other-language versions.
     */
    private fun loadQuestionFields() {
        question = database!!.questionByCloudId(questionId)

        if (question == null) {
            Logger.logDebug("EDIT QUETSION IS NULL " + correctionLoaded)
            if (correctionLoaded) {
                handleCorrection()
            } else {

                finish()
            }

            return
        }

        questionText!!.setText(question!!.question)
        answerText!!.setText(question!!.correctAnswer)
        answerTwo!!.setText(question!!.wrongAnswer1)
        answerThree!!.setText(question!!.wrongAnswer2)
        answerFour!!.setText(question!!.wrongAnswer3)

        sourceText!!.setText(question!!.wikiLink)
        explanationText!!.setText(question!!.searchText)

        categoryButton!!.text = question!!.category
        ratingButton!!.text = question!!.rating.toString()

        updateFlagsButton()

        weeklyButton!!.text = question!!.weeklyChallengeDate
        // This only ever shows the weekly button; for other flags its visibility is left
        // unchanged.
        if (question!!.flags != null && "weekly" == question!!.flags) {
            weeklyButton!!.visibility = View.VISIBLE
        }

        if (hideButton != null) {
            hideButton!!.visibility = View.GONE
        }

        editButton!!.setOnClickListener {
            val peerLangId = Navigator.getPeerLanguageId(question!!)
            Navigator.showPeerPicker(peerLangId, question!!.language, database, this)
        }
    }

    /**
     * Puts the screen into correction mode for the current correction: shows its original text,
     * loads its question, and wires skip, translate, proofread and trim. fromCorrection is set
     * before bindButtons so the review buttons appear.
     */
    private fun setLayoutCorrection() {
        if (correction == null) {
            Logger.logDebug("setLayoutCorrection CORRECTION IS NULL")
            finish()
            return
        }

        val copyLinkTextView = findViewById(R.id.txtCopyQuestion) as TextView
        copyLinkTextView.visibility = View.VISIBLE
        val orig = correction!!.originalText
        copyLinkTextView.text = orig

        questionId = correction!!.questionId
        fromCorrection = true


        bindButtons()

        loadQuestionFields()


        // Replaces the mark-trivia listener bindButtons just set, so in correction mode this
        // button skips the correction.
        triviaButton!!.text = "    SKIP    "
        triviaButton!!.setOnClickListener { skipCorrection() }


        // SHOW EXTRA KEYBOARD BUTTONS
        val keys = findViewById<View>(R.id.llExtraKeyButtonsHolder)
        keys.visibility = View.VISIBLE

        translateButton!!.visibility = View.VISIBLE
        translateButton!!.setOnClickListener { translateQuestion() }

        searchButton!!.setOnClickListener { proofread() }

        trimButton!!.setOnClickListener { trimQuestionText() }


        randomNumber = Logger.randomInRange(0, 100)
    }

    /**
     * Shows how many more questions may be made today (six minus the day's created count), the
     * week's count, and a total that depends on mode. With 4 created today it reads "Left today:
     * 2"; more than six gives a negative number. Weekly mode totals what questionsForWeekly
     * returns for today's date, pro mode the English pro count, otherwise all English questions.
     */
    private fun updateCounter() {
        val left = statsDb!!.getCreatedCount("eng")
        val this_week = statsDb!!.thisWeekCount

        var text = "Left today: " + (6 - left) + " - created thisWeek: " + this_week

        var count: Int
        val label: String

        if (weeklyMode) {
            val c = Calendar.getInstance()
            val date = Logger.formatCalendar(c, "yyyy-MM-dd")
            count = database!!.questionsForWeekly(date, "eng")!!.size
        } else if (proMode) {
            count = database!!.getProQuestionCount("eng")
        } else {
            count = database!!.countForLang("eng")
        }


        if (weeklyMode) {
            label = "Weekly: "
        } else {
            label = if (proMode) "Total-ENG-PRO: " else "Total-ENG: "
        }

        text += "  $label$count"

        countText!!.text = text
    }

    /**
     * Asks whether to replace non-breaking spaces before upload; the dialog cannot be cancelled,
     * so either button goes on to openEditor. The first button replaces U+00A0 and U+202F with
     * plain spaces in the question text only, and only for a new question; answers are left as
     * they are.
     */
    private fun checkNonBreakingSpace(q: Question) {
        val c = ConfirmDialog()
        c.setButtonTexts("Fix", "Don't fix")
        c.setMessage("The question contains non-breaking space - Fix?")
        c.setListeners({ aVoid ->
            if (!fromCorrection) {
                q.setQuestion(q.question!!.replace("\u00A0", " "))
                q.setQuestion(q.question!!.replace("\u202F", " "))
            }

            openEditor(q)
            c.dismiss()
        }, { v ->
            openEditor(q)
            c.dismiss()
        })
        c.setCancelable(false)
        c.show(supportFragmentManager, null)
    }

    /**
     * Confirms before extendWeeklyChallenge moves the weekly date.
     */
    private fun postponeWeekly() {
        val c = ConfirmDialog()
        c.setTitle("POSTPONE WEEKLY?")
        c.setButtonTexts("OK", "Cancel")
        c.setListeners({ aVoid ->
            extendWeeklyChallenge()
            c.dismiss()
        }, { v -> c.dismiss() })
        c.show(supportFragmentManager, null)
    }

    /**
     * Lets the reviewer report a proofreading mistake on the current question. Empty input keeps
     * the dialog open; otherwise the text goes to the server with questionId and the tag built
     * from randomNumber.
     */
    private fun proofread() {
        val d = InputDialog()
        d.setTitles("Proofreading mistake", "")
        d.setListeners({ s ->
            if (Logger.isNonEmpty(s as String)) {
                val sync = ServerSync(this@CreateQuestions)
                sync.sendProofread(questionId, s, "upwork" + randomNumber) { o -> onResult(o.toString()) }
                d.dismiss()
            }
        }, { v -> d.dismiss() })
        d.setPrefill("")

        d.show(supportFragmentManager, null)
    }

    /**
     * After confirmation, clears the question's flags, uploads it without closing the activity,
     * saves it locally and relabels the flags button.
     */
    private fun removeWeeklyFlag() {
        val c = ConfirmDialog()
        c.setTitle("REMOVE WEEKLY FLAG?")
        c.setButtonTexts("OK", "Cancel")
        c.setListeners({ aVoid ->
            question!!.flags = ""
            submitQuestion(question, false)
            database!!.insertOrUpdateQuestion(question)
            flagsButton!!.text = "no flags"
            c.dismiss()
        }, { v -> c.dismiss() })
        c.show(supportFragmentManager, null)
    }

    /**
     * Asks before markBad flags the question as bad.
     */
    private fun confirmSetBad() {
        val c = ConfirmDialog()
        c.setTitle("SET BAD?")
        c.setListeners({ aVoid ->
            markBad()
            c.dismiss()
        }, null)
        c.setButtonTexts("OK", "Cancel")
        c.show(supportFragmentManager, null)
    }

    /**
     * Moves past the current correction without saving: handleCorrection marks it handled on the
     * server and loads the next one.
     */
    private fun skipCorrection() {
        val c = ConfirmDialog()
        c.setMessage("Skip Correction?")
        c.setButtonTexts("OK", "Cancel")
        c.setListeners({ aVoid ->
            handleCorrection()
            c.dismiss()
        }, { v -> c.dismiss() })
        c.show(supportFragmentManager, null)
    }

    /**
     * Moves past the current recheck through submitCorrection, which still sends the question
     * unless recheckPending is set.
     */
    private fun skipRecheck() {
        val c = ConfirmDialog()
        c.setMessage("Skip recheck?")
        c.setButtonTexts("OK", "Cancel")
        c.setListeners({ aVoid ->
            submitCorrection()
            c.dismiss()
        }, { v -> c.dismiss() })
        c.show(supportFragmentManager, null)
    }

    /**
     * Asks before togglePro switches the pro flag of an edited question. Bad and weekly questions
     * are refused with a toast; the test is by substring, so any flags text containing BAD or
     * weekly counts. The title names the direction of the switch.
     */
    fun confirmTogglePro() {
        if (!fromCorrection) {
            return
        }

        if (question == null) {
            return
        }

        val type = question!!.flags

        if (type.contains("BAD")) {
            Toast.makeText(this, "Q IS BAD", Toast.LENGTH_SHORT).show()
            return
        }
        if (type.contains("weekly")) {
            Toast.makeText(this, "Q IS WEEKLY", Toast.LENGTH_SHORT).show()
            return
        }

        val title = if (type.contains("pro")) "Set question to NON-pro?" else "Set question to pro?"

        val c = ConfirmDialog()
        c.setTitle(title)
        c.setMessage("Submit?")
        c.setListeners({ aVoid ->
            togglePro()
            c.dismiss()
        }, null)
        c.setButtonTexts("Submit", "Cancel")
        c.show(supportFragmentManager, null)
    }

    /**
     * Repeats confirmTogglePro's guards, then sets flags to "pro" or clears them. It saves
     * locally, updates the button and uploads, closing the activity once the server answers.
     */
    fun togglePro() {
        if (!fromCorrection) return

        if (question == null) return


        val type = question!!.flags

        if (type.contains("BAD")) return
        if (type.contains("weekly")) return

        if (type.contains("pro")) {
            question!!.flags = ""
        } else {
            question!!.flags = "pro"
        }

        database!!.insertOrUpdateQuestion(question)
        updateFlagsButton()
        submitQuestion(question, true)
    }

    /**
     * Shows the flags, or "no flags" when they are empty; null flags leave the button text
     * unchanged. question must already be loaded.
     */
    fun updateFlagsButton() {
        if (question!!.flags != null) {
            if (Logger.isNonEmpty(question!!.flags)) {
                flagsButton!!.text = question!!.flags
            } else {
                flagsButton!!.text = "no flags"
            }
        }
    }

    /**
     * Gate for every save from the form: an incomplete question is dropped without a message. A
     * new question with non-breaking spaces goes through checkNonBreakingSpace first; edits go
     * straight to openEditor.
     */
    private fun saveAndRoute(q: Question) {
        if (!q.isComplete) return

        if (!fromCorrection && q.hasNonBreakingSpace()) {
            checkNonBreakingSpace(q)
        } else {
            openEditor(q)
        }
    }

    /**
     * Builds the question from the form, sets its flags to TRIVIA and saves it, but only when the
     * built question carries a positive cloudId.
     */
    private fun markTrivia() {
        var q = buildQuestion()

        if (q.cloudId > 0) {
            q.flags = "TRIVIA"

            saveAndRoute(q)
        }
    }


    /**
     * Weekly with the CREATE_FOR_WEEKLY extra; otherwise pro as the CREATE_FOR_PRO_VERSION extra says.
     */
    private fun setupMode() {
        proMode = intent.getBooleanExtra("CREATE_FOR_PRO_VERSION", false)
        weeklyMode = false

        proButton!!.text = if (proMode) "pro" else "non-pro"

        if (intent.hasExtra("CREATE_FOR_WEEKLY")) {
            proMode = false
            weeklyMode = true

            proButton!!.text = "weekly"
        }
    }

    /**
     * Like markTrivia with the BAD flag, but it also saves locally right after starting the
     * upload, so the local copy is flagged before the server answers.
     */
    private fun markBad() {
        var q = buildQuestion()

        if (q.cloudId > 0) {
            q.flags = "BAD"

            saveAndRoute(q)

            database!!.insertOrUpdateQuestion(q)

        }
    }

    /**
     * Says whether another weekly question of category fits on date. The date is refused once its
     * count reaches the weeklyQuestions limit; otherwise General allows two per date and any other
     * category one. With a limit of 5 and 3 scheduled, one of them General, a second General fits,
     * while a category already present does not.
     */
    private fun canAddWeekly(category: String?, date: String): Boolean {
        val appDb = statsDb
        val challenges = database!!.questionsForWeekly(date, "eng")
        val maxLeftThisWeek = appDb!!.weeklyQuestions

        if (challenges!!.size >= maxLeftThisWeek) {
            return false
        }

        var countThisCategory = 0

        for (q in challenges) {
            if (q!!.category == category) {
                countThisCategory++
            }
        }

        return if (category == QuizEnums.General.toString()) {
            countThisCategory < 2
        } else countThisCategory < 1

    }

    /**
     * The upload's callback saves this question, under the cloud id the server gives a new
     * question. New questions are counted right away, and the weekly counters move only for the
     * weekly type.
     */
    private fun openEditor(q: Question) {
        lastQuestion = q

        val sync = ServerSync(this)

        if (fromCorrection) {
            // Edits go up with different upload options and leave the form as it is.
            sync.uploadQuestionAsync(q, true, false, false, resultCallbackFor(q))
        } else {
            // A new question is counted and the form cleared at once, without waiting for the
            // upload; the callback still holds q and saves it when the answer comes.
            sync.uploadQuestionAsync(q, false, false, proMode || weeklyMode, resultCallbackFor(q))

            statsDb!!.incrementDailyCopyCount("eng")
            statsDb!!.countOpen()

            if ("weekly" == lastQuestion!!.flags) {
                statsDb!!.countWeekly()
                statsDb!!.countWeeklyDone()
            }

            clearFields()
        }

    }

    /**
     * Resets the form for the next new question, with General and 1200 as the category and rating
     * defaults, then refreshes the counter and the mode from the intent.
     */
    private fun clearFields() {
        questionText!!.setText("")
        answerText!!.setText("")
        answerTwo!!.setText("")
        answerThree!!.setText("")
        answerFour!!.setText("")

        categoryButton!!.text = "General"
        ratingButton!!.text = "1200"
        minRatingButton!!.text = "MinRating"
        maxRatingButton!!.text = "MaxRating"

        explanationText!!.setText("")
        sourceText!!.setText("")

        updateCounter()
        setupMode()
    }

    private fun onResult(result: String) {
    }

    /**
     * Back asks for confirmation through confirmGoBack instead of closing at once.
     */
    override fun onBackPressed() {
        Navigator.confirmGoBack(this)
    }

    /**
     * Opens the local database, looks up every view and wires Submit, then routes by the intent's
     * extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_questions)

        database = DataSync(this)
        database!!.open()

        statsDb = AppConfig(this)

        Logger.logDebug("NOT SUPERUSER")
        questionText = findViewById(R.id.edQuestion)
        answerText = findViewById(R.id.edAnswer)
        answerTwo = findViewById(R.id.edWA1)
        answerThree = findViewById(R.id.edWA2)
        answerFour = findViewById(R.id.edWA3)
        explanationText = findViewById(R.id.edSearhTerm)
        sourceText = findViewById(R.id.edWikiLink)
        categoryButton = findViewById(R.id.btnCategory)
        ratingButton = findViewById(R.id.btnRating)
        minRatingButton = findViewById(R.id.btnMinRating)
        maxRatingButton = findViewById(R.id.btnMaxRating)
        flagsButton = findViewById(R.id.btnFlags)
        weeklyButton = findViewById(R.id.btnWeekly)
        editButton = findViewById(R.id.btnLoadOtherLanguage)
        countText = findViewById(R.id.txtLeftToday)
        translateButton = findViewById(R.id.btnTranslate)
        searchButton = findViewById(R.id.btnSearch)
        trimButton = findViewById(R.id.btnTrim)
        findViewById<View>(R.id.btnSubmit).setOnClickListener { saveAndRoute(buildQuestion()) }

        // The callers' extras: EDIT with CLOUD_ID edits that question (a correction or recheck works
        // off the head of SuperUser's list instead); anything else creates a new one, with the
        // FROMSCRAPE presets filled in.
        if (intent.hasExtra("EDIT")) {
            questionId = intent.getLongExtra("CLOUD_ID", 0L)
            fromCorrection = true
        }
        // bindButtons runs here in every mode, before the fields are loaded; correction mode runs
        // it again from setLayoutCorrection.
        bindButtons()
        if (intent.hasExtra("correction")) {
            loadNextCorrection()
        } else if (intent.hasExtra("recheckQuestions")) {
            loadNextRecheck()
        } else if (fromCorrection) {
            loadQuestionFields()
        } else {
            clearFields()
            // Presets fill only the question and answers; category and rating keep clearFields'
            // defaults.
            if (intent.hasExtra("CREATE_WITHPRESETS")) {
                questionText!!.setText(intent.getStringExtra("preset_q"))
                answerText!!.setText(intent.getStringExtra("preset_a"))
                answerTwo!!.setText(intent.getStringExtra("preset_wa1"))
                answerThree!!.setText(intent.getStringExtra("preset_wa2"))
                answerFour!!.setText(intent.getStringExtra("preset_wa3"))
            }
        }
    }

    /**
     * Helpers that take the activity, context or database as parameters and keep no state of their
     * own.
     */
    companion object Navigator {

        /**
         * Returns the English question's cloud id, which other languages store as parentLangId: an
         * English question gives its own cloudId, any other its parentLangId.
         */
        fun getPeerLanguageId(q: Question): Long {
            return if ("eng" == q.language) q.cloudId else q.parentLangId
        }

        /**
         * Opens the text in the browser's translator, with the source language left to
         * auto-detection and English as target; Uri.encode keeps newlines and symbols intact in
         * the URL.
         */
        fun openTranslate(act: Activity, str: String) {
            val url = "https://translate.google.com/#auto/en/" + Uri.encode(str)
            act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        /**
         * Resolves the chosen language's version and opens it for editing. English uses peerLangId
         * itself as the cloud id; other languages look up the question in that language whose
         * parent is peerLangId. No match gives 0 and a toast instead.
         */
        private fun openPeerLanguage(s: String, peerLangId: Long, db: DataSync?, ctx: Context) {
            var langId = peerLangId
            if ("eng" != s) {
                val peerCountQ = db!!.questionByParentLang(peerLangId, s)
                langId = if (peerCountQ != null) peerCountQ.cloudId else 0L
            }

            if (langId > 0) {
                startEditActivity(langId, ctx)
            } else {
                Toast.makeText(ctx, "No Peer Lang", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Asks for a search term and opens the Search activity with it; an empty term keeps the
         * dialog open.
         */
        fun showSearchDialog(act: FragmentActivity) {
            val d = InputDialog()
            d.setTitles("SEARCH", "")
            d.setListeners({ s ->
                if (Logger.isNonEmpty(s as String)) {
                    startSearch(act, s)
                    d.dismiss()
                }
            }, null)
            d.setPrefill("")
            d.show(act.supportFragmentManager, null)
        }

        private fun startSearch(activity: Activity, s: String) {
            val intent = Intent(activity, Search::class.java)
            intent.putExtra("search", s)
            Logger.logDebug("SEARCH " + s)
            activity.startActivity(intent)
        }

        /**
         * Confirms before finishing act; Cancel only closes the dialog.
         */
        fun confirmGoBack(act: FragmentActivity) {
            val c = ConfirmDialog()
            c.setTitle("GO BACK?")
            c.setButtonTexts("OK", "Cancel")
            c.setListeners({ aVoid ->
                c.dismiss()
                act.finish()
            }, { v -> c.dismiss() })
            c.show(act.supportFragmentManager, null)
        }

        /**
         * Lists the languages the database returns for this peer id; tapping one opens that
         * language's version through openPeerLanguage.
         */
        fun showPeerPicker(peerLangId: Long, language: String?, db: DataSync?, ctx: Context) {
            val itemsTemp = db!!.getPeerLanguages(peerLangId, language)

            Logger.logDebug("itemsTemp length: " + itemsTemp!!.size)

            val d = AlertDialog.Builder(ctx)
            d.setItems(itemsTemp) { _, o ->
                val s = itemsTemp[o as Int]
                openPeerLanguage(s, peerLangId, db, ctx)
            }
            d.show()
        }

        /**
         * Starts a new CreateQuestions with the EDIT and CLOUD_ID extras, which onCreate reads to
         * load that question for editing.
         */
        private fun startEditActivity(langId: Long, ctx: Context) {
            val intent = Intent(ctx, CreateQuestions::class.java)
            intent.putExtra("EDIT", true)
            intent.putExtra("CLOUD_ID", langId)
            ctx.startActivity(intent)
        }
    }

}
