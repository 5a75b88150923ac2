/*
 * Stand-in for the DAAS2 manifest library libdaas2ns.so, which is not to be had.
 * It exports the daas2_* functions that Daas2Library (003_common) declares, with
 * the conventions Daas2Verifier expects: a status is an error code in a pointer
 * (0 success, 77 end of list), daas2_error_string turns it into text, and a list
 * call returns a non-null list.
 *
 * Its check is a plain form of its own, not the real DAAS2 signature format:
 * the manifest's first line is the authority string; every further line is
 * "<sha256-hex> <path relative to the package folder>". Verification fails the
 * signature check when the first line is not the given authority, and fails with
 * invalid (hash differs), missing (listed, not there) and extra (there, not
 * listed; the manifest itself and ignored file names aside) entries otherwise.
 * The extra ACL folder is accepted and not used.
 */
#include <dirent.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <wchar.h>
#include <openssl/evp.h>

#define OK 0
#define ERR_MEMORY 1
#define ERR_MANIFEST 2
#define ERR_AUTHORITY 3
#define ERR_CONTENT 4
#define ERR_CONTENT_DIR 5
#define ERR_END_OF_FILE 77

typedef struct { wchar_t *name, *timestamp; } item;
typedef struct { item *items; size_t count, cap, next; } list;
typedef struct { char path[PATH_MAX]; char hash[65]; int seen; } entry;
typedef struct {
	char dir[PATH_MAX], manifest[PATH_MAX], first_line[1024], auth[1024];
	entry *entries; size_t nentries;
	char **ignored; size_t nignored;
	list invalid, missing, extra;
} mf_context;

static void *status(long code) { return (void *) code; }

/* Java WString is wchar_t (UTF-32 here); file names are UTF-8. */
static void to_utf8(const wchar_t *w, char *out, size_t size) {
	size_t n = 0;
	for (; *w && n + 4 < size; w++) {
		unsigned long c = (unsigned long) *w;
		if (c < 0x80) out[n++] = (char) c;
		else if (c < 0x800) { out[n++] = 0xC0 | c >> 6; out[n++] = 0x80 | (c & 0x3F); }
		else if (c < 0x10000) { out[n++] = 0xE0 | c >> 12; out[n++] = 0x80 | (c >> 6 & 0x3F); out[n++] = 0x80 | (c & 0x3F); }
		else { out[n++] = 0xF0 | c >> 18; out[n++] = 0x80 | (c >> 12 & 0x3F); out[n++] = 0x80 | (c >> 6 & 0x3F); out[n++] = 0x80 | (c & 0x3F); }
	}
	out[n] = 0;
}

static wchar_t *from_utf8(const char *s) {
	wchar_t *w = calloc(strlen(s) + 1, sizeof(wchar_t)), *p = w;
	const unsigned char *u = (const unsigned char *) s;
	while (w && *u) {
		int more = *u >= 0xF0 ? 3 : *u >= 0xE0 ? 2 : *u >= 0xC0 ? 1 : 0;
		unsigned long c = more ? *u & (0x3F >> more) : *u;
		for (u++; more-- > 0 && *u; u++) c = c << 6 | (*u & 0x3F);
		*p++ = (wchar_t) c;
	}
	return w;
}

static int add_item(list *l, const char *dir, const char *rel) {
	char full[2 * PATH_MAX], stamp[32];
	struct stat st;
	if (l->count == l->cap) {
		item *grown = realloc(l->items, (l->cap = l->cap * 2 + 8) * sizeof(item));
		if (!grown) return ERR_MEMORY;
		l->items = grown;
	}
	snprintf(full, sizeof full, "%s/%s", dir, rel);
	l->items[l->count].name = from_utf8(rel);
	l->items[l->count].timestamp = NULL;
	if (stat(full, &st) == 0) {
		strftime(stamp, sizeof stamp, "%Y-%m-%dT%H:%M:%SZ", gmtime(&st.st_mtime));
		l->items[l->count].timestamp = from_utf8(stamp);
	}
	l->count++;
	return OK;
}

static void free_list(list *l) {
	for (size_t i = 0; i < l->count; i++) { free(l->items[i].name); free(l->items[i].timestamp); }
	free(l->items);
}

static int sha256_hex(const char *file, char *hex) {
	unsigned char buf[65536], md[32];
	size_t n;
	FILE *f = fopen(file, "rb");
	if (!f) return -1;
	EVP_MD_CTX *ctx = EVP_MD_CTX_new();
	EVP_DigestInit_ex(ctx, EVP_sha256(), NULL);
	while ((n = fread(buf, 1, sizeof buf, f)) > 0) EVP_DigestUpdate(ctx, buf, n);
	EVP_DigestFinal_ex(ctx, md, NULL);
	EVP_MD_CTX_free(ctx);
	fclose(f);
	for (int i = 0; i < 32; i++) sprintf(hex + 2 * i, "%02x", md[i]);
	return 0;
}

static int is_ignored(mf_context *m, const char *rel, const char *full) {
	const char *base = strrchr(rel, '/') ? strrchr(rel, '/') + 1 : rel;
	if (strcmp(full, m->manifest) == 0) return 1;
	for (size_t i = 0; i < m->nignored; i++)
		if (strcmp(base, m->ignored[i]) == 0) return 1;
	return 0;
}

/* Walks the package folder; files the manifest does not list are extra. */
static int find_extra(mf_context *m, const char *rel) {
	char full[2 * PATH_MAX], child[PATH_MAX];
	struct dirent *d;
	struct stat st;
	int rc = OK;
	snprintf(full, sizeof full, *rel ? "%s/%s" : "%s%s", m->dir, rel);
	DIR *dir = opendir(full);
	if (!dir) return ERR_CONTENT_DIR;
	while (rc == OK && (d = readdir(dir))) {
		if (!strcmp(d->d_name, ".") || !strcmp(d->d_name, "..")) continue;
		snprintf(child, sizeof child, *rel ? "%s/%s" : "%s%s", rel, d->d_name);
		snprintf(full, sizeof full, "%s/%s", m->dir, child);
		if (stat(full, &st) != 0) continue;
		if (S_ISDIR(st.st_mode)) { rc = find_extra(m, child); continue; }
		if (is_ignored(m, child, full)) continue;
		size_t i = 0;
		while (i < m->nentries && strcmp(m->entries[i].path, child) != 0) i++;
		if (i == m->nentries) rc = add_item(&m->extra, m->dir, child);
	}
	closedir(dir);
	return rc;
}

void *daas2_create(void **error) {
	void *dContext = calloc(1, 1);
	*error = status(dContext ? OK : ERR_MEMORY);
	return dContext;
}

void daas2_destroy(void *dContext) { free(dContext); }

void *daas2_dll_init(const wchar_t *loadPath, const wchar_t *ns, long enableAppPath) { return status(OK); }

void *daas2_set_namespace_wchar(void *dContext, const wchar_t *ns) { return status(OK); }

void *daas2_manifest_context_create_wchar(void *dContext, const wchar_t *package_dir, const wchar_t *manifest_file,
		const wchar_t *auth, void **error) {
	char line[PATH_MAX + 100];
	mf_context *m = calloc(1, sizeof *m);
	if (!m) { *error = status(ERR_MEMORY); return NULL; }
	to_utf8(package_dir, m->dir, sizeof m->dir);
	to_utf8(manifest_file, m->manifest, sizeof m->manifest);
	to_utf8(auth, m->auth, sizeof m->auth);
	FILE *f = fopen(m->manifest, "r");
	if (!f) { free(m); *error = status(ERR_MANIFEST); return NULL; }
	for (int first = 1; fgets(line, sizeof line, f); first = 0) {
		line[strcspn(line, "\r\n")] = 0;
		if (first) { snprintf(m->first_line, sizeof m->first_line, "%s", line); continue; }
		char *space = strchr(line, ' ');
		if (!space) continue;
		*space = 0;
		entry *grown = realloc(m->entries, (m->nentries + 1) * sizeof(entry));
		if (!grown) { fclose(f); free(m->entries); free(m); *error = status(ERR_MEMORY); return NULL; }
		m->entries = grown;
		snprintf(m->entries[m->nentries].hash, 65, "%s", line);
		snprintf(m->entries[m->nentries].path, PATH_MAX, "%s", space + 1);
		m->nentries++;
	}
	fclose(f);
	*error = status(OK);
	return m;
}

void *daas2_set_extra_acl_directory_wchar(void *mfContext, const wchar_t *dir) { return status(OK); }

void daas2_ignore_filename_wchar(void *mfContext, const wchar_t *name) {
	mf_context *m = mfContext;
	char **grown = realloc(m->ignored, (m->nignored + 1) * sizeof(char *));
	if (!grown) return;
	m->ignored = grown;
	if (!(grown[m->nignored] = malloc(PATH_MAX))) return;
	to_utf8(name, m->ignored[m->nignored++], PATH_MAX);
}

void *daas2_verify_manifest(void *mfContext, long t1, long t2) {
	mf_context *m = mfContext;
	char full[2 * PATH_MAX], hex[65];
	int rc = OK;
	if (strcmp(m->first_line, m->auth) != 0) return status(ERR_AUTHORITY);
	for (size_t i = 0; rc == OK && i < m->nentries; i++) {
		snprintf(full, sizeof full, "%s/%s", m->dir, m->entries[i].path);
		if (sha256_hex(full, hex) != 0) rc = add_item(&m->missing, m->dir, m->entries[i].path);
		else if (strcasecmp(hex, m->entries[i].hash) != 0) rc = add_item(&m->invalid, m->dir, m->entries[i].path);
	}
	if (rc == OK) rc = find_extra(m, "");
	if (rc == OK && m->invalid.count + m->missing.count + m->extra.count > 0) rc = ERR_CONTENT;
	return status(rc);
}

void daas2_manifest_context_destroy(void *mfContext) {
	mf_context *m = mfContext;
	free_list(&m->invalid); free_list(&m->missing); free_list(&m->extra);
	for (size_t i = 0; i < m->nignored; i++) free(m->ignored[i]);
	free(m->ignored); free(m->entries); free(m);
}

void *daas2_invalid_entries(void *mfContext) { return &((mf_context *) mfContext)->invalid; }
void *daas2_missing_entries(void *mfContext) { return &((mf_context *) mfContext)->missing; }
void *daas2_extra_entries(void *mfContext) { return &((mf_context *) mfContext)->extra; }

void *daas2_next_item_wchar(void *daas2list, wchar_t **name, wchar_t **timestamp, long isDir) {
	list *l = daas2list;
	if (l->next >= l->count) return status(ERR_END_OF_FILE);
	*name = l->items[l->next].name;
	*timestamp = l->items[l->next].timestamp;
	l->next++;
	return status(OK);
}

void daas2_list_rewind(void *daas2list) { ((list *) daas2list)->next = 0; }

const char *daas2_error_string(void *error) {
	switch ((long) error) {
	case OK: return "success";
	case ERR_MEMORY: return "out of memory";
	case ERR_MANIFEST: return "cannot read the manifest file";
	case ERR_AUTHORITY: return "the manifest is not signed by the given authority";
	case ERR_CONTENT: return "the content does not match the manifest";
	case ERR_CONTENT_DIR: return "cannot read the package folder";
	case ERR_END_OF_FILE: return "end of list";
	default: return "unknown error";
	}
}
