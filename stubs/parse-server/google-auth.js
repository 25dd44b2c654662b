// Stand-in for Google's sign-in check, which this machine cannot reach: Parse Server's "google"
// auth adapter loads this module instead. It accepts an id with an id token (a JWT) whose "sub"
// names the same user, and refuses a missing or empty token.
const Parse = require('parse/node').Parse;

function subjectOf(token) {
  try {
    const payload = token.split('.')[1];
    return JSON.parse(Buffer.from(payload, 'base64url').toString('utf8')).sub;
  } catch (e) {
    return undefined;
  }
}

module.exports = {
  validateAppId() {
    return Promise.resolve();
  },
  validateAuthData(authData) {
    if (!authData.id_token || subjectOf(authData.id_token) !== authData.id) {
      return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Google auth is invalid for this user.'));
    }
    return Promise.resolve();
  },
};
