/*
 * Boots MicroEmulator once for the whole test run without any screen, then gives JUnit each test
 * class as loaded by the emulator's MIDlet class loader. Tests therefore share static state with
 * the GameMIDlet instance created during boot. boot builds a headless emulator context and a J2SE
 * device. It installs a host that counts notifyDestroyed calls, keeps record stores in memory, and
 * makes GameMIDlet current. Every later runner reuses the cached loader.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a test class inside MicroEmulator, as its headless start runs a MIDlet: the game's classes
 * and the test class are loaded (and instrumented) by a MIDletClassLoader, and the real GameMIDlet
 * is created through it once. The host records notifyDestroyed as the app property "destroyed".
 */
public final class EmulatorRunner extends BlockJUnit4ClassRunner {
   /**
    * Null until a boot completes. It is assigned only on the last step, so a boot that throws
    * leaves it null and the next runner tries again.
    */
   private static MIDletClassLoader loader;
   /**
    * Count of notifyDestroyed calls, shared by all tests and never reset, so a test must compare
    * against the value it read before quitting.
    */
   private static int destroyed;

   /**
    * JUnit is handed the loader's copy of the test class rather than the class it passed in. Game
    * classes named from the test then resolve through the same loader, and so to the same statics,
    * as the running MIDlet.
    */
   public EmulatorRunner(Class klass) throws Exception {
      super(boot().loadClass(klass.getName()));
   }

   /**
    * Synchronized so that runners built at the same time still boot the emulator only once.
    */
   private static synchronized MIDletClassLoader boot() throws Exception {
      if(loader != null) {
         return loader;
      }

      // Context for a device with no UI: a NoUiDisplayComponent plus J2SE input, display and
      // fonts, each created once per context.
      EmulatorContext context = new EmulatorContext() {
         private final DisplayComponent display = new NoUiDisplayComponent();
         private final InputMethod input = new J2SEInputMethod();
         private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
         private final FontManager fonts = new J2SEFontManager();

         public DisplayComponent getDisplayComponent() {
            return this.display;
         }

         public InputMethod getDeviceInputMethod() {
            return this.input;
         }

         public DeviceDisplay getDeviceDisplay() {
            return this.deviceDisplay;
         }

         public FontManager getDeviceFontManager() {
            return this.fonts;
         }

         // Resources resolve through the current MIDlet's class, so this works only after a MIDlet
         // has been made current.
         public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
         }

         // Platform requests are refused, so nothing outside the emulator is launched.
         public boolean platformRequest(String url) {
            return false;
         }
      };
      // The device is registered globally, then initialized with the context above.
      J2SEDevice device = new J2SEDevice();
      DeviceFactory.setDevice(device);
      device.init(context);
      Common common = new Common(context) {
         // Only counts the call; the count becomes visible through getAppProperty("destroyed").
         public void notifyDestroyed(MIDletContext midletContext) {
            ++destroyed;
         }

         // Left empty, so the emulator does no context disposal here.
         public void destroyMIDletContext(MIDletContext midletContext) {
         }

         // For the key "destroyed" this returns the count as text, e.g. "0" before any quit; any
         // other key goes to the normal lookup.
         public String getAppProperty(String key) {
            return "destroyed".equals(key) ? String.valueOf(destroyed) : super.getAppProperty(key);
         }
      };
      MIDletBridge.setMicroEmulator(common);
      // Record stores live in memory, so they last only for this JVM.
      common.setRecordStoreManager(new MemoryRecordStoreManager());

      // JUnit, Hamcrest, emulator and MIDP API classes come from the parent loader. Test
      // annotations and assertions must then be the same classes the runner checks for, and
      // javax.microedition types the same ones the emulator implements. Everything else falls to
      // the superclass rule.
      MIDletClassLoader midletLoader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
         public boolean classLoadByParent(String name) {
            return name.startsWith("org.junit.") || name.startsWith("org.hamcrest.") || name.startsWith("org.microemu.")
                  || name.startsWith("javax.microedition.") || super.classLoadByParent(name);
         }
      };
      // The loader serves classes from the locations holding GameMIDlet and the test classes.
      midletLoader.addClassURL("com.garrevel.main.GameMIDlet");
      midletLoader.addClassURL(EmulatorRunner.class.getName());
      // Resource lookups made through MIDletResourceLoader use the same loader.
      MIDletResourceLoader.classLoader = midletLoader;

      MIDletContext midletContext = new MIDletContext();
      // The context is bound to this thread before the constructor runs, so the new MIDlet is
      // created inside it.
      MIDletBridge.setThreadMIDletContext(midletContext);
      MIDlet midlet = (MIDlet)midletLoader.loadClass("com.garrevel.main.GameMIDlet").newInstance();
      MIDletBridge.registerMIDletContext(midletContext);
      MIDletBridge.setCurrentMIDlet(midlet);
      // Cached only after the MIDlet is registered and current.
      loader = midletLoader;
      return loader;
   }
}
