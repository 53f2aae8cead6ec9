/*
 * Holds feedback topics read from a string-array resource and checks a submission against them,
 * reporting problems through the base class's mError LiveData. _topics starts empty, so no topic
 * passes validate until loadTopics has posted.
 */
package com.syrato.ppssdk.presentation.feedback

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.view_models.BaseViewModel

class FeedbackViewModel : BaseViewModel() {
    private val _topics: MutableLiveData<Array<String>> = MutableLiveData(arrayOf())
    val topics: LiveData<Array<String>> = _topics

    fun loadTopics(context: Context?) {
        val topics = context?.resources?.getStringArray(R.array.pps_sdk_feedback_topics)
        // postValue applies on the main thread later, so topics.value keeps the old array until
        // then.
        _topics.postValue(topics ?: arrayOf())
    }

    fun validate(topicNumber: Int, feedback: String?): Boolean {
        // getOrNull gives null for -1 or any position past the end, such as position 3 with three
        // topics.
        val topic = topics.value?.getOrNull(topicNumber)

        // Both checks run even after the first fails, so an empty form posts two errors.
        var isValid = true
        if (topic == null || topic.isBlank()) {
            mError.postValue("Please select topic")
            isValid = false
        }

        if (feedback == null || feedback.isBlank()) {
            mError.postValue("Please enter your feedback")
            isValid = false
        }

        return isValid
    }

    // Feedback is not sent anywhere; the listener is invoked right away
    fun sendFeedback(topicNumber: Int, feedback: String?, listener: () -> Unit) {
        listener()
    }
}
