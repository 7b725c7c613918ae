/* Stand-in for Luban (top.zibin:Luban), which no registry here serves: decides whether a path is compressed. */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
