package com.pelvilio.tdb;

public class LineDir
{
	public static int create(int line, int direction) {
		return (line << 1) | direction;
	}
	public static int toLine(int lineDir) {
		return lineDir >> 1;
	}
	public static int toDir(int lineDir) {
		return lineDir & 1;
	}
}
