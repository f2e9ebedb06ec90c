// Stand-in for react-native-update's update host (the name is the obfuscated one the app uses):
// the activity showing React implements it; the library's update module (UpdatePackage) asks it
// whether an update is available (a_2.a) and to send the update to JS when `send` is set.
package cn.reactnative.modules.update;

public interface d_2 {
    void a(boolean send, a_2 callback);

    interface a_2 {
        void a(boolean available);
    }
}
