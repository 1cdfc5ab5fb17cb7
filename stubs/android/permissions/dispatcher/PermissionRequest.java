// Stand-in for permissions.dispatcher.PermissionRequest of the PermissionsDispatcher library
// (not served by Maven Central): the pending request a rationale callback proceeds or cancels.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
