/* Sustituto de ElsRtf, la biblioteca nativa (DLL de Windows) que no se puede
 * obtener: una biblioteca JNI pequena para Linux con sus dos metodos.
 *  - ClipRTF.ClipB_RTF(bytes): pone el RTF en el portapapeles del sistema como
 *    text/rtf entregandolo a xclip (paquete xclip de Debian).
 *  - ImpDir.ImpDir_RTF(archivo, impresora): imprime el archivo en esa impresora
 *    CUPS con lp -d (el texto de un byte por caracter pasa a UTF-8 para el filtro
 *    de texto de CUPS). Codigos: 0 hecho, 1 no existe la impresora, 2 no se puede
 *    abrir el archivo, 3 no se puede imprimir.
 * La construye el pom.xml con gcc en target/lib/libElsRtf.so. */

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/wait.h>

/* Ejecuta Arg[] sin shell; si Ent no es NULL se le pasa por la entrada estandar.
 * Devuelve el codigo de salida del programa (127 si no se pudo ejecutar). */
static int Ejecutar(char *const Arg[], const char *Ent, size_t Lon)
{
    int Tubo[2], Est;
    pid_t Pid;
    if (Ent != NULL && pipe(Tubo) != 0) return 127;
    Pid = fork();
    if (Pid < 0) return 127;
    if (Pid == 0) {
        int Nulo = open("/dev/null", O_RDWR);
        if (Ent != NULL) { dup2(Tubo[0], 0); close(Tubo[0]); close(Tubo[1]); }
        else dup2(Nulo, 0);
        dup2(Nulo, 1);
        dup2(Nulo, 2);
        execvp(Arg[0], Arg);
        _exit(127);
    }
    if (Ent != NULL) {
        close(Tubo[0]);
        while (Lon > 0) {
            ssize_t n = write(Tubo[1], Ent, Lon);
            if (n <= 0) break;
            Ent += n; Lon -= n;
        }
        close(Tubo[1]);
    }
    if (waitpid(Pid, &Est, 0) < 0 || !WIFEXITED(Est)) return 127;
    return WEXITSTATUS(Est);
}

/* Copia un byte[] de Java a una cadena terminada en 0 */
static char *Cadena(JNIEnv *env, jbyteArray B)
{
    jsize Lon = (*env)->GetArrayLength(env, B);
    char *s = malloc(Lon + 1);
    if (s == NULL) return NULL;
    (*env)->GetByteArrayRegion(env, B, 0, Lon, (jbyte *) s);
    s[Lon] = 0;
    return s;
}

JNIEXPORT jboolean JNICALL Java_ClipRTF_ClipB_1RTF(JNIEnv *env, jobject obj, jbyteArray cr)
{
    char *Arg[] = { "xclip", "-selection", "clipboard", "-t", "text/rtf", "-i", NULL };
    jsize Lon = (*env)->GetArrayLength(env, cr);
    jbyte *Inf = (*env)->GetByteArrayElements(env, cr, NULL);
    int res = Ejecutar(Arg, (const char *) Inf, (size_t) Lon);
    (*env)->ReleaseByteArrayElements(env, cr, Inf, JNI_ABORT);
    return res == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_ImpDir_ImpDir_1RTF(JNIEnv *env, jobject obj, jbyteArray TBufD, jbyteArray TBufN)
{
    int res = 0;
    char *Arc = Cadena(env, TBufD), *Imp = Cadena(env, TBufN);
    if (Arc == NULL || Imp == NULL) res = 4;
    else {
        char *Tit = strrchr(Arc, '/') != NULL ? strrchr(Arc, '/') + 1 : Arc;
        char *ArgE[] = { "lpstat", "-p", Imp, NULL };
        char *ArgI[] = { "lp", "-d", Imp, "-t", Tit, NULL };
        FILE *f;
        if (Ejecutar(ArgE, NULL, 0) != 0) res = 1;
        else if ((f = fopen(Arc, "rb")) == NULL) res = 2;
        else {
            /* El listado viene en ISO-8859-1 (un byte por caracter); el filtro de texto de CUPS espera UTF-8 */
            size_t n = 0, Max = 4096;
            char *Txt = malloc(Max);
            int c;
            while (Txt != NULL && (c = fgetc(f)) != EOF) {
                if (n + 2 >= Max) Txt = realloc(Txt, Max *= 2);
                if (Txt == NULL) break;
                if (c < 0x80) Txt[n++] = (char) c;
                else { Txt[n++] = (char) (0xC0 | (c >> 6)); Txt[n++] = (char) (0x80 | (c & 0x3F)); }
            }
            fclose(f);
            if (Txt == NULL || Ejecutar(ArgI, Txt, n) != 0) res = 3;
            free(Txt);
        }
    }
    free(Arc);
    free(Imp);
    return res;
}
