package com.ralvavan.dp.reader.score;

public class ScoreRepository {
}
