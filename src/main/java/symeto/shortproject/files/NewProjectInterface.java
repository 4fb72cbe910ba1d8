/*
 * Receives dialog results for MainActivity's active new-project or import flow.
 */
package symeto.shortproject.files;

interface NewProjectInterface {
	void onCommandOk(MainActivity caller, int requestCommand, Object result);
}
