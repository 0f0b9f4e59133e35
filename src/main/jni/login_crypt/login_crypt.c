/*
 * liblogin_crypt: the native half of com.elveza.android.util.ndk.crypt.LoginCrypt.
 * DESEncrypt(key, data): DES (ECB, PKCS#5 padding) of the UTF-8 bytes of data under the first
 * 8 bytes of key (zero-padded when shorter), as upper-case hex. DESDecrypt(key, hex) undoes it
 * (null when the text is not such a cipher text). The server decrypts with javax.crypto
 * "DES/ECB/PKCS5Padding" under the same key bytes.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const uint8_t IP[64] = {58,50,42,34,26,18,10,2,60,52,44,36,28,20,12,4,62,54,46,38,30,22,14,6,
	64,56,48,40,32,24,16,8,57,49,41,33,25,17,9,1,59,51,43,35,27,19,11,3,61,53,45,37,29,21,13,5,
	63,55,47,39,31,23,15,7};
static const uint8_t FP[64] = {40,8,48,16,56,24,64,32,39,7,47,15,55,23,63,31,38,6,46,14,54,22,62,30,
	37,5,45,13,53,21,61,29,36,4,44,12,52,20,60,28,35,3,43,11,51,19,59,27,34,2,42,10,50,18,58,26,
	33,1,41,9,49,17,57,25};
static const uint8_t E[48] = {32,1,2,3,4,5,4,5,6,7,8,9,8,9,10,11,12,13,12,13,14,15,16,17,16,17,18,19,
	20,21,20,21,22,23,24,25,24,25,26,27,28,29,28,29,30,31,32,1};
static const uint8_t P[32] = {16,7,20,21,29,12,28,17,1,15,23,26,5,18,31,10,2,8,24,14,32,27,3,9,19,13,
	30,6,22,11,4,25};
static const uint8_t PC1[56] = {57,49,41,33,25,17,9,1,58,50,42,34,26,18,10,2,59,51,43,35,27,19,11,3,
	60,52,44,36,63,55,47,39,31,23,15,7,62,54,46,38,30,22,14,6,61,53,45,37,29,21,13,5,28,20,12,4};
static const uint8_t PC2[48] = {14,17,11,24,1,5,3,28,15,6,21,10,23,19,12,4,26,8,16,7,27,20,13,2,
	41,52,31,37,47,55,30,40,51,45,33,48,44,49,39,56,34,53,46,42,50,36,29,32};
static const uint8_t SHIFTS[16] = {1,1,2,2,2,2,2,2,1,2,2,2,2,2,2,1};
static const uint8_t S[8][64] = {
	{14,4,13,1,2,15,11,8,3,10,6,12,5,9,0,7,0,15,7,4,14,2,13,1,10,6,12,11,9,5,3,8,
	 4,1,14,8,13,6,2,11,15,12,9,7,3,10,5,0,15,12,8,2,4,9,1,7,5,11,3,14,10,0,6,13},
	{15,1,8,14,6,11,3,4,9,7,2,13,12,0,5,10,3,13,4,7,15,2,8,14,12,0,1,10,6,9,11,5,
	 0,14,7,11,10,4,13,1,5,8,12,6,9,3,2,15,13,8,10,1,3,15,4,2,11,6,7,12,0,5,14,9},
	{10,0,9,14,6,3,15,5,1,13,12,7,11,4,2,8,13,7,0,9,3,4,6,10,2,8,5,14,12,11,15,1,
	 13,6,4,9,8,15,3,0,11,1,2,12,5,10,14,7,1,10,13,0,6,9,8,7,4,15,14,3,11,5,2,12},
	{7,13,14,3,0,6,9,10,1,2,8,5,11,12,4,15,13,8,11,5,6,15,0,3,4,7,2,12,1,10,14,9,
	 10,6,9,0,12,11,7,13,15,1,3,14,5,2,8,4,3,15,0,6,10,1,13,8,9,4,5,11,12,7,2,14},
	{2,12,4,1,7,10,11,6,8,5,3,15,13,0,14,9,14,11,2,12,4,7,13,1,5,0,15,10,3,9,8,6,
	 4,2,1,11,10,13,7,8,15,9,12,5,6,3,0,14,11,8,12,7,1,14,2,13,6,15,0,9,10,4,5,3},
	{12,1,10,15,9,2,6,8,0,13,3,4,14,7,5,11,10,15,4,2,7,12,9,5,6,1,13,14,0,11,3,8,
	 9,14,15,5,2,8,12,3,7,0,4,10,1,13,11,6,4,3,2,12,9,5,15,10,11,14,1,7,6,0,8,13},
	{4,11,2,14,15,0,8,13,3,12,9,7,5,10,6,1,13,0,11,7,4,9,1,10,14,3,5,12,2,15,8,6,
	 1,4,11,13,12,3,7,14,10,15,6,8,0,5,9,2,6,11,13,8,1,4,10,7,9,5,0,15,14,2,3,12},
	{13,2,8,4,6,15,11,1,10,9,3,14,5,0,12,7,1,15,13,8,10,3,7,4,12,5,6,11,0,14,9,2,
	 7,11,4,1,9,12,14,2,0,6,10,13,15,3,5,8,2,1,14,7,4,10,8,13,15,12,9,0,3,5,6,11}};

/* Bit n (1 = most significant) of the w-bit value v, moved by the table into an out-bit value. */
static uint64_t permute(uint64_t v, int w, const uint8_t *table, int out) {
	uint64_t r = 0;
	for (int i = 0; i < out; i++) {
		r = (r << 1) | ((v >> (w - table[i])) & 1);
	}
	return r;
}

static void subkeys(const uint8_t key[8], uint64_t k[16]) {
	uint64_t kv = 0;
	for (int i = 0; i < 8; i++) {
		kv = (kv << 8) | key[i];
	}
	uint64_t cd = permute(kv, 64, PC1, 56);
	uint32_t c = (uint32_t) (cd >> 28) & 0xFFFFFFF, d = (uint32_t) cd & 0xFFFFFFF;
	for (int i = 0; i < 16; i++) {
		for (int s = 0; s < SHIFTS[i]; s++) {
			c = ((c << 1) | (c >> 27)) & 0xFFFFFFF;
			d = ((d << 1) | (d >> 27)) & 0xFFFFFFF;
		}
		k[i] = permute(((uint64_t) c << 28) | d, 56, PC2, 48);
	}
}

static uint32_t feistel(uint32_t r, uint64_t k) {
	uint64_t x = permute(r, 32, E, 48) ^ k;
	uint32_t out = 0;
	for (int i = 0; i < 8; i++) {
		int six = (int) ((x >> (42 - 6 * i)) & 0x3F);
		int row = ((six & 0x20) >> 4) | (six & 1), col = (six >> 1) & 0xF;
		out = (out << 4) | S[i][row * 16 + col];
	}
	return (uint32_t) permute(out, 32, P, 32);
}

static void block(const uint64_t k[16], int decrypt, const uint8_t in[8], uint8_t out[8]) {
	uint64_t v = 0;
	for (int i = 0; i < 8; i++) {
		v = (v << 8) | in[i];
	}
	v = permute(v, 64, IP, 64);
	uint32_t l = (uint32_t) (v >> 32), r = (uint32_t) v;
	for (int i = 0; i < 16; i++) {
		uint32_t t = r;
		r = l ^ feistel(r, k[decrypt ? 15 - i : i]);
		l = t;
	}
	v = permute(((uint64_t) r << 32) | l, 64, FP, 64);
	for (int i = 7; i >= 0; i--) {
		out[i] = (uint8_t) v;
		v >>= 8;
	}
}

static void key_bytes(JNIEnv *env, jstring key, uint8_t out[8]) {
	memset(out, 0, 8);
	if (key == NULL) {
		return;
	}
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	size_t n = strlen(k);
	memcpy(out, k, n < 8 ? n : 8);
	(*env)->ReleaseStringUTFChars(env, key, k);
}

JNIEXPORT jstring JNICALL Java_com_elveza_android_util_ndk_crypt_LoginCrypt_DESEncrypt(JNIEnv *env, jclass cls,
		jstring key, jstring data) {
	if (data == NULL) {
		return NULL;
	}
	uint8_t kb[8];
	uint64_t k[16];
	key_bytes(env, key, kb);
	subkeys(kb, k);
	const char *d = (*env)->GetStringUTFChars(env, data, NULL);
	size_t n = strlen(d), padded = (n / 8 + 1) * 8;
	uint8_t *buf = malloc(padded);
	char *hex = malloc(padded * 2 + 1);
	memcpy(buf, d, n);
	(*env)->ReleaseStringUTFChars(env, data, d);
	memset(buf + n, (int) (padded - n), padded - n);
	static const char *digits = "0123456789ABCDEF";
	for (size_t i = 0; i < padded; i += 8) {
		uint8_t o[8];
		block(k, 0, buf + i, o);
		for (int j = 0; j < 8; j++) {
			hex[(i + j) * 2] = digits[o[j] >> 4];
			hex[(i + j) * 2 + 1] = digits[o[j] & 0xF];
		}
	}
	hex[padded * 2] = 0;
	jstring r = (*env)->NewStringUTF(env, hex);
	free(buf);
	free(hex);
	return r;
}

static int nibble(char c) {
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	return -1;
}

JNIEXPORT jstring JNICALL Java_com_elveza_android_util_ndk_crypt_LoginCrypt_DESDecrypt(JNIEnv *env, jclass cls,
		jstring key, jstring data) {
	if (data == NULL) {
		return NULL;
	}
	const char *h = (*env)->GetStringUTFChars(env, data, NULL);
	size_t hn = strlen(h), n = hn / 2;
	if (hn == 0 || hn % 16 != 0) {
		(*env)->ReleaseStringUTFChars(env, data, h);
		return NULL;
	}
	uint8_t *buf = malloc(n + 1);
	int bad = 0;
	for (size_t i = 0; i < n; i++) {
		int a = nibble(h[2 * i]), b = nibble(h[2 * i + 1]);
		bad |= a < 0 || b < 0;
		buf[i] = (uint8_t) ((a << 4) | (b & 0xF));
	}
	(*env)->ReleaseStringUTFChars(env, data, h);
	uint8_t kb[8];
	uint64_t k[16];
	key_bytes(env, key, kb);
	subkeys(kb, k);
	for (size_t i = 0; i < n; i += 8) {
		block(k, 1, buf + i, buf + i);
	}
	int pad = buf[n - 1];
	if (bad || pad < 1 || pad > 8) {
		free(buf);
		return NULL;
	}
	for (int i = 1; i <= pad; i++) {
		bad |= buf[n - i] != pad;
	}
	buf[n - pad] = 0;
	jstring r = bad ? NULL : (*env)->NewStringUTF(env, (const char *) buf);
	free(buf);
	return r;
}
