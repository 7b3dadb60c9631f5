package com.ralvavan.dp.reader.reflownextgen;

public class ReflowElement {
}
