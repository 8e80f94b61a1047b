/*
 * Pages one at a time through question rows read from a bundled CSV asset, on a screen built on
 * Check, and turns each word of the question and each answer into a Wikipedia link. initQuestions
 * fills the list and restores the saved position before the base onCreate runs. showNext saves the
 * position, loads the question at index and redraws it. The OK and back buttons move index, and
 * the edit button passes the current question to CreateQuestions as presets. Once index passes the
 * last row, the screen shows a toast and closes.
 */
package com.selnevik.quiz.SuperUser

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.util.AppUtils as Logger
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.BreakIterator
import java.util.Locale
import app.util.SettingsStore as AppConfig
import app.quiz.QuizQuestion as Question
import com.selnevik.quiz.R

open class CheckScrape: Check() {

	var questions: MutableList<Question>? = null
	/**
	 * Position in questions, saved through the check helper's scrape index on every showNext, so
	 * the run resumes where it stopped.
	 */
	var index: Int = 0


	/**
	 * Each span keeps its own word; a tap shows that word in a toast and opens its article.
	 * updateDrawState keeps link text white and without underline.
	 */
	private fun createWordSpan(word: String): ClickableSpan {
		return object : ClickableSpan() {
			override fun onClick(widget: View) {
				Toast.makeText(widget.context, word, Toast.LENGTH_SHORT).show()
				openWikipedia(word)
			}

			override fun updateDrawState(ds: TextPaint) {
				super.updateDrawState(ds)
				ds.color = Color.WHITE
				ds.isUnderlineText = false
			}
		}
	}

	private fun readQueryResult() {
		var reader: BufferedReader? = null
		try {
			reader = BufferedReader(InputStreamReader(assets.open("databases/query_result.csv")))
			reader.forEachLine { line ->
				// process the line
				if (Logger.isNonEmpty(line)) {
					// Splitting on quote-comma-quote expects each field wrapped in double quotes;
					// for "Q","A","B","C","D" this gives five parts, with the outer quotes still
					// on the first and last part.
					val split = line.split("\",\"")
					split.forEach {
						Logger.logDebug("uuu " + it)
					}
					// Rows with fewer than five fields are skipped, and any fields past the fifth
					// are ignored.
					if (split.size >= 5) {
						val q = Question()
						q.setQuestion(split[0])
						q.setCorrectAnswer(split[1])
						q.setWrongAnswer1(split[2])
						q.setWrongAnswer2(split[3])
						q.setWrongAnswer3(split[4])
						q.trimFields()
						// The list must already exist; initQuestions creates it just before
						// calling this.
						questions!!.add(q)
					}
				}
			}
		} catch (e: IOException) {
			e.printStackTrace()
		} finally {
			if (reader != null) {
				try {
					reader.close()
				} catch (e: IOException) {
					e.printStackTrace()
				}
			}
		}

	}

	private fun startCreateWithPresets() {
		val i = Intent(this, CreateQuestions::class.java)
		i.putExtra("FROMSCRAPE", true)
		i.putExtra("preset_q", getQuestion()!!.getQuestion())
		i.putExtra("preset_a", getQuestion()!!.getCorrectAnswer())
		i.putExtra("preset_wa1", getQuestion()!!.getWrongAnswer1())
		i.putExtra("preset_wa2", getQuestion()!!.getWrongAnswer2())
		i.putExtra("preset_wa3", getQuestion()!!.getWrongAnswer3())
		i.putExtra("CREATE_WITHPRESETS", true)
		startActivity(i)
	}

	private fun openWikipedia(s: String?) {
		// The word or answer is appended as is to the article path.
		val url = StringBuilder("https://en.wikipedia.org/wiki/").append(s).toString()
		val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
		startActivity(i)
	}

	private fun makeWordsClickable(s: String?) {
		// LinkMovementMethod is what delivers taps to the ClickableSpans added below.
		getQuestionText()!!.movementMethod = LinkMovementMethod.getInstance()
		getQuestionText()!!.setText(s, TextView.BufferType.SPANNABLE)

		val spannable = getQuestionText()!!.text as Spannable
		// The word iterator splits the text into words, spaces and punctuation, and only segments
		// that start with a letter or digit get a span; "Who wrote Hamlet?" links Who, wrote and
		// Hamlet but not the spaces or "?".
		val wordIterator = BreakIterator.getWordInstance(Locale.US)
		wordIterator.setText(s)
		var start = wordIterator.first()
		var end = wordIterator.next()
		while (end != BreakIterator.DONE) {
			val word = s!!.substring(start, end)
			if (Character.isLetterOrDigit(word[0])) {
				val clickableSpan = createWordSpan(word)
				spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			}
			start = end
			end = wordIterator.next()
		}
	}

	override fun setListeners() {

		getOkButton()!!.setOnClickListener {
			// There is no upper bound here; once index passes the end, loadQuestion closes the
			// screen.
			index++
			showNext()
		}

		getQuestionText()!!.setOnClickListener {
			openWikipedia(getQuestion()!!.getQuestion())
		}

		getCorrectText()!!.setBackgroundColor(0x00000000)
		getCorrectText()!!.setTextColor(Color.WHITE)
		getCorrectText()!!.setOnClickListener {
			openWikipedia(getQuestion()!!.getCorrectAnswer())
		}
		getWrongAnswer1Text()!!.setOnClickListener {
			openWikipedia(getQuestion()!!.getWrongAnswer1())
		}
		getWrongAnswer2Text()!!.setOnClickListener {
			openWikipedia(getQuestion()!!.getWrongAnswer2())
		}
		getWrongAnswer3Text()!!.setOnClickListener {
			openWikipedia(getQuestion()!!.getWrongAnswer3())
		}

		getEditButton()!!.setOnClickListener {
			startCreateWithPresets()
		}
		getEditButton()!!.text = "Create"

		getCategoryButton()!!.visibility = View.GONE
		getMinRatingButton()!!.visibility = View.GONE
		getMaxRatingButton()!!.visibility = View.GONE
		getRatingText()!!.visibility = View.GONE

		val viewBack = findViewById<View>(R.id.btnBack)
		viewBack.setOnClickListener {
			// Back stops at zero, so on the first row it reloads that row instead of going
			// negative.
			if (index > 0) index--
			showNext()
		}
		viewBack.visibility = View.VISIBLE

		getSkipButton()!!.text = "Search"
		getSkipButton()!!.visibility = View.VISIBLE
		getSkipButton()!!.setOnClickListener {
			CreateQuestions.showSearchDialog(this@CheckScrape)
		}
	}

	override fun updateGoneThroughText() {
		// The position is zero-based, so the first row reads 0; at index 3 of 120 rows the text
		// ends in "3 / 120".
		var s = StringBuilder("").append(getLanguage()).append(":  ").append(index.toString()).append(" / ").append(questions!!.size).toString()
		getGoneThroughText()!!.text = s
	}

	override fun updateViews() {
		super.updateViews()
		if (getQuestion() != null) makeWordsClickable(getQuestion()!!.getQuestion())
	}

	open fun initQuestions() {
		questions = mutableListOf<Question>()
		setCheckHelper(AppConfig(this))
		index = getCheckHelper()!!.getScrapeIndex()
		readQueryResult()
	}

	open fun showNext() {
		getCheckHelper()!!.setScrapeIndex(index)
		loadQuestion()
		updateViews()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Runs before super.onCreate so the list, helper and index exist before the base setup
		// runs.
		initQuestions()
		super.onCreate(savedInstanceState)
	}

	override fun loadQuestion() {
		// A saved index at or past the list size, for example after the asset gets shorter, closes
		// the screen at once.
		if (questions!!.size > index) {
			setQuestion(questions!![index])
		} else {
			Toast.makeText(this, "GONE THROUGH", Toast.LENGTH_SHORT).show()
			this.finish()
		}
	}

	override fun reloadQuestion() {
		// Redraws the current question without reading the list again, and does nothing when no
		// question is loaded.
		if (getQuestion() != null) {
			updateViews()
		}
	}
}
