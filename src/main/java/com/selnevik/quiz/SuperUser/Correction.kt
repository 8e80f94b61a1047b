package com.selnevik.quiz.SuperUser

import org.json.JSONArray

/**
 * A reported mistake as the server lists it (QuizServerClient.fetchCorrections): the report's id,
 * the reported question's cloud id (0 when the report names none), the question text as reported
 * and the report itself.
 */
class Correction(val correctionId: Long, val questionId: Long, val originalText: String, val correctionText: String) {
    companion object {
        /** The answer is a JSON array of {id, cloudId, question, message}; no answer gives an empty list. */
        fun listFrom(json: String?): ArrayList<Correction?> {
            val list = ArrayList<Correction?>()
            val arr = JSONArray(json ?: "[]")
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                list.add(Correction(o.optLong("id"), o.optLong("cloudId"), o.optString("question"), o.optString("message")))
            }
            return list
        }
    }
}
