/*
 * Stand-in for Luban's top.zibin.luban.CompressionPredicate: decides which paths get compressed.
 */
package top.zibin.luban;

public interface CompressionPredicate {

    /** True when the file at this path should be compressed. */
    boolean apply(String path);
}
