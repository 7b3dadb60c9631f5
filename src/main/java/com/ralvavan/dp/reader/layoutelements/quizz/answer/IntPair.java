/*
 * Holds two public int values set together by the constructor and readable directly or through the
 * getters.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.answer;

public class IntPair {

    public int first;
    public int second;

    public IntPair(int key, int value) {
     this.first = key;
     this.second = value;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
