package com.obbedor.questionsEntity;

public class MCQ_SingleAnswerQuestion extends BaseQuestion {
    // MCQ Single Answer Question : Doesn't need to override anything in this class
}
