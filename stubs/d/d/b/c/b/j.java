package d.d.b.c.b;

/** Stand-in for Google Analytics' Tracker (analytics-impl not served). */
public class j {
}
