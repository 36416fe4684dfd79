/*
 * A stateless object of pass-through wrappers over java.nio.file.Files, Path, ClassValue,
 * CompletableFuture and Stream. Most methods hand their arguments straight to one library call and
 * return its result unchanged. Library exceptions reach the caller unchecked. No call order is
 * required.
 */
package kotlin.streams.jdk8

import java.io.File
import java.nio.file.DirectoryStream
import java.nio.file.FileStore
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.attribute.FileAttribute
import java.nio.file.attribute.FileTime
import java.nio.file.attribute.PosixFilePermission
import java.nio.file.attribute.UserPrincipal
import java.util.concurrent.CompletableFuture
import java.util.stream.Stream

/**
 * Outlined calls to newer JDK APIs, kept apart so that older runtimes only resolve them when used.
 */
object ExternalSyntheticApiModelOutline0 {
    /**
     * Reports the size in bytes; for a non-regular file the value is platform-specific.
     */
    fun sizeOf(path: Path): Long = Files.size(path)

    fun toFile(path: Path): File = path.toFile()

    fun getAttribute(path: Path, name: String, vararg options: LinkOption): Any? = Files.getAttribute(
        path, name,
        *options
    )

    // The cache is the anonymous ClassValue from the coroutines constructor cache.
    fun lookupCtor(cache: ClassValue<*>, c: Class<*>): Any? = cache[c]

    /**
     * The glob matches entry names only; the caller must close the stream, and it can be iterated
     * only once.
     */
    fun newDirectoryStream(path: Path, glob: String): DirectoryStream<Path> = Files.newDirectoryStream(path, glob)

    fun getFileStore(path: Path): FileStore = Files.getFileStore(path)

    fun createTempFile(prefix: String, suffix: String, vararg attributes: FileAttribute<*>): Path =
        Files.createTempFile(prefix, suffix, *attributes)

    fun createTempDirectory(prefix: String, vararg attributes: FileAttribute<*>): Path =
        Files.createTempDirectory(prefix, *attributes)

    /**
     * Returns the same path it was given, so calls can be chained.
     */
    fun setAttribute(path: Path, name: String, value: Any?, vararg options: LinkOption): Path = Files.setAttribute(
        path, name, value,
        *options
    )

    /**
     * Unlike createTempDirectory, this places the new directory inside the given path rather than
     * the default temp directory.
     */
    fun createTempDirectoryIn(path: Path, prefix: String, vararg attributes: FileAttribute<*>): Path =
        Files.createTempDirectory(path, prefix, *attributes)

    fun createSymbolicLink(path: Path, target: Path, vararg attributes: FileAttribute<*>): Path = Files.createSymbolicLink(path, target,
        *attributes
    )

    fun setOwner(path: Path, owner: UserPrincipal): Path = Files.setOwner(path, owner)

    fun setPosixFilePermissions(path: Path, permissions: Set<PosixFilePermission>): Path = Files.setPosixFilePermissions(path, permissions)

    /**
     * Creates missing parents and does not fail if the directory already exists, whereas
     * createDirectory below throws FileAlreadyExistsException.
     */
    fun createDirectories(path: Path, vararg attributes: FileAttribute<*>): Path = Files.createDirectories(path,
        *attributes
    )

    /**
     * Without LinkOption.NOFOLLOW_LINKS, a symbolic link is followed and the target's time is
     * returned.
     */
    fun getLastModifiedTime(path: Path, vararg options: LinkOption): FileTime = Files.getLastModifiedTime(path,
        *options
    )

    fun getOwner(path: Path, vararg options: LinkOption): UserPrincipal = Files.getOwner(path, *options)

    /**
     * The map keys are attribute names without the view prefix, e.g. "basic:size" yields key
     * "size".
     */
    fun readAttributes(path: Path, attributes: String, vararg options: LinkOption): Map<String, Any> = Files.readAttributes(
        path, attributes,
        *options
    )

    fun getPosixFilePermissions(path: Path, vararg options: LinkOption): Set<PosixFilePermission> = Files.getPosixFilePermissions(path,
        *options
    )

    /**
     * Returns an incomplete future that callers must complete themselves.
     */
    fun newCompletableFuture(): CompletableFuture<Any?> = CompletableFuture()

    /**
     * Spreading copies the array, so later writes to values do not reach the stream.
     */
    fun streamOf(values: Array<Any?>): Stream<Any?> = Stream.of(*values)

    fun delete(path: Path) = Files.delete(path)

    fun readSymbolicLink(path: Path): Path = Files.readSymbolicLink(path)

    /**
     * The existence check and the creation happen as one atomic step.
     */
    fun createFile(path: Path, vararg attributes: FileAttribute<*>): Path = Files.createFile(path, *attributes)

    fun createDirectory(path: Path, vararg attributes: FileAttribute<*>): Path =
        Files.createDirectory(path, *attributes)

    /**
     * What counts as hidden depends on the platform: a leading dot on Unix, a file attribute on
     * Windows.
     */
    fun isHidden(path: Path): Boolean = Files.isHidden(path)
}
