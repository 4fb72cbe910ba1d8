/*
 * Rows implementing this receive the result of a finished command from
 * CalActivity.onObjectCommandOk, along with the activity and the command id.
 */
package symeto.shortproject.central;

interface AllCalsInterface {
    void onAllCalsOk(CalActivity calActivity, int idCommand, Object result);
}
