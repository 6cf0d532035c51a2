package unnamed;

/**
 * 本地化模块
 */
public final class Localizer {
  /**
   * 语言资源
   */
  private static PropertiesLoader languageBundle;

  /**
   * Always loads the Chinese table, replacing any table loaded earlier.
   */
  public static void initLanguage() {
    //载入中文
    languageBundle = new PropertiesLoader("/language/chs.rc");
  }

  /**
   * 翻译函数
   *
   * @param key 词汇Key值
   *
   * @return 匹配词汇
   */
  public static String translate(String key) {
    //检测语言资源是否已载入
    if (languageBundle == null) {
      // The table loads lazily on first use, so translate works even before initLanguage has been
      // called.
      initLanguage();
    }

    //词汇翻译
    return languageBundle.lookup(key);
  }
}
