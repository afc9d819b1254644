/*
 * A question type that adds nothing to BaseQuestion and inherits all its behaviour.
 */
package com.obbedor.questionsEntity;

public class TrueFalseQuestion extends BaseQuestion {

}
