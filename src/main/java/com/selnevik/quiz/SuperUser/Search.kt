/*
 * Shows the questions that match a search string and lets the user open any one of them for
 * editing. onCreate opens the database, then fills a holder layout with one row per match. When
 * sync is enabled the rows come from the searchQuestions list, and otherwise from
 * searchQuestionsCursor. Each row's click handler launches CreateQuestions for that question. The
 * database field is set in onCreate, so both search methods depend on it having run first.
 */
package com.selnevik.quiz.SuperUser

import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppSettings
import app.util.AppDatabase as DataSync
import app.quiz.QuizQuestion as Question
import com.selnevik.quiz.R

class Search : AppCompatActivity() {
    private var database: DataSync? = null
    private var inflater: LayoutInflater? = null

    // Builds one result row showing question and answer; tapping it opens the editor.
    private fun buildRow(q: Question?): View {
        // The inflater is created for the first row and reused for all later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(this)
        }
        val row: LinearLayout = inflater!!.inflate(R.layout.row_recent_question, null) as LinearLayout
        val txtQ: TextView = row.findViewById<View>(R.id.txtQuestion) as TextView
        val txtA: TextView = row.findViewById<View>(R.id.txtAnswer) as TextView
        txtQ.text = q!!.question
        txtA.text = q.correctAnswer
        row.setOnClickListener { openEditor(q) }
        return row
    }

    // Closes the screen when nothing matches.
    private fun showCloudResults(query: String, holder: ViewGroup) {
        val db: DataSync? = database
        val questions: List<Question> = db!!.searchQuestions(query)!!
        // An empty result ends the activity without adding any rows.
        if (questions.isEmpty()) {
            finish()
            return
        }
        var i = 0
        val size = questions.size
        while (i < size) {
            holder.addView(buildRow(questions[i]))
            ++i
        }
    }

    // Closes the screen when nothing matches.
    private fun showLocalResults(query: String, holder: ViewGroup) {
        val db: DataSync? = database
        val cursor: Cursor = db!!.searchQuestionsCursor(query)!!
        if (cursor.count == 0) {
            // The cursor is closed on the empty path too, before the activity finishes.
            cursor.close()
            finish()
            return
        }
        while (!cursor.isAfterLast) {
            holder.addView(buildRow(Question.factory.fromCursor(cursor)))
            cursor.moveToNext()
        }
        cursor.close()
    }

    private fun openEditor(q: Question?) {
        val i = Intent(this, CreateQuestions::class.java)
        // The editor gets an EDIT flag of true and the question's cloudId, not the question object
        // itself.
        i.putExtra("EDIT", true)
        i.putExtra("CLOUD_ID", q!!.cloudId)
        startActivity(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search)
        database = DataSync(this)
        database!!.open()
        // An absent or null "search" extra leaves the query as the empty string, so the search
        // methods never receive null.
        var query = ""
        if (intent.hasExtra("search")) {
            query = intent.getStringExtra("search") ?: ""
        }
        val holder = findViewById<View>(R.id.llHolder) as LinearLayout
        // Clears any views the layout already holds, so only search rows remain.
        holder.removeAllViews()
        // Only one source is searched, chosen by the app-wide sync setting.
        if (AppSettings.instance.isSyncEnabled) {
            showCloudResults(query, holder)
        } else {
            showLocalResults(query, holder)
        }
    }
}
